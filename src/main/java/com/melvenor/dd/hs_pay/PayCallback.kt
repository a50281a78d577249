/*
 * Payment providers report to the caller when a payment starts and when it finishes.
 */
package com.melvenor.dd.hs_pay

interface PayCallback {

    /**
     * 拉起支付前执行
     */
    fun onPayStart(payType: Int)

    /**
     * 支付结果回调
     */
    fun onPayResult(payResult: PayResult)
}
