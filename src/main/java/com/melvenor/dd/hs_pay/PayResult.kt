package com.melvenor.dd.hs_pay

/**
 * 支付结果
 * payKey: 支付主键（用于回调Flutter的哪个支付 唯一标识）
 * type: PayRequest type
 * success: 是否成功（成功和取消只能有一个为 true）
 * cancel: 是否取消（成功和取消只能有一个为 true）
 * code: 错误码 (success / cancel = true code 为空)
 * message: 错误消息/提示 (success / cancel = true message 为空)
 */
data class PayResult(
        // 唯一标识（不能和其他所有支付的key冲突）
        var payKey: String? = "",
        val type: Int,
        val success: Boolean,
        val cancel: Boolean = false,
        val code: String?,
        val message: String?
)
