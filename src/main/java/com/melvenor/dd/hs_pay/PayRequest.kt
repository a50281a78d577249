package com.melvenor.dd.hs_pay

/**
 * 支付请求
 * payKey: 支付主键（唯一标识）
 * type: 支付类型
 * appId: wx pay （微信）
 * partnerId: wx pay （微信）
 * prepayId: wx pay
 * packageStr: wx pay
 * nonceStr: wx pay
 * timestamp: wx pay
 * sign: wx pay
 * orderInfo：zfb pay （支付宝）
 */
data class PayRequest(
        // 唯一标识（不能和其他所有支付的key冲突）
        val payKey: String?,
        // 类型
        val type: Int,
        val appId: String?,
        val partnerId: String?,
        val prepayId: String?,
        val packageStr: String?,
        val nonceStr: String?,
        val timestamp: String?,
        val sign: String?,
        val orderInfo: String?
) {

    /**
     * These values must match the type numbers sent in the JSON from Dart; any other type is
     * rejected as unknown.
     */
    companion object {

        /**
         * 微信支付
         */
        const val TYPE_WX = 1

        /**
         * 支付宝支付
         */
        const val TYPE_ALIPAY = 2
    }
}
