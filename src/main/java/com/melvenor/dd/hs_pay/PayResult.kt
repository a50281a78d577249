package com.melvenor.dd.hs_pay

/**
 * 支付结果
 * payKey: 支付主键（用于回调Flutter的哪个支付 唯一标识）
 * type: PayRequest type
 * isSuccess: 是否成功（成功和取消只能有一个为 true）
 * isCancel: 是否取消（成功和取消只能有一个为 true）
 * state: 错误码 (isSuccess / isCancel = true state 为空)
 * errMsg: 错误消息/提示 (isSuccess / isCancel = true errMsg 为空)
 */
data class PayResult(
        // 唯一标识（不能和其他所有支付的key冲突）
        var payKey: String? = "",
        val type: Int,
        val isSuccess: Boolean,
        val isCancel: Boolean = false,
        val state: String?,
        val errMsg: String?
)
