/*
 * Runs an Alipay payment away from the caller's thread and turns the SDK's result map into a
 * PayResult for the caller's PayCallback. doPay hands the work to a shared, lazily created pool.
 * On that pool thread onPayStart fires, PayTask.payV2 blocks until the Alipay flow returns, and
 * the resultStatus string sets the PayResult fields. So both callbacks normally arrive on a pool
 * thread rather than the main thread, and any throwable ends in a failed result with state
 * "-1024".
 */
package com.melvenor.dd.hs_pay.alipay

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.melvenor.dd.hs_pay.PayCallback
import com.melvenor.dd.hs_pay.PayRequest
import com.melvenor.dd.hs_pay.PayResult
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object AliPay {

    private const val TAG = "AliPay"

    /**
     * Created on the first doPay; a cached pool reuses idle threads and adds one for each
     * concurrent payment, so overlapping calls each get their own blocking thread.
     */
    private val threadPool: ExecutorService by lazy {
        // The factory only names the threads so they can be told apart in logs and thread dumps;
        // every pool thread gets the same name.
        Executors.newCachedThreadPool { r ->
            val thread = Thread(r)
            thread.name = "${AliPay::class.java.simpleName}#TaskThread"
            thread.priority = Thread.NORM_PRIORITY
            return@newCachedThreadPool thread
        }
    }

    fun doPay(activity: Activity, payReq: PayRequest, callback: PayCallback) {
        try {
            // If the pool refuses the task, the outer catch below reports the failure on the
            // caller's thread instead.
            threadPool.execute {
                try {
                    //支付宝支付回调不在主线程、都在异步线程回调
                    callback.onPayStart(PayRequest.TYPE_ALIPAY)
                    // Blocks this pool thread until the user leaves the Alipay flow; the second
                    // argument asks the SDK to show its loading UI.
                    val map = PayTask(activity).payV2(payReq.orderInfo, true)
                    val resultStatus = map["resultStatus"]
                    val result = map["result"]
                    val memo = map["memo"]
                    Log.d(TAG, "onPayFinish, type:2, " +
                        " resultStatus:$resultStatus, memo:$memo, result:$result")
                    // Only "9000" counts as success and only "6001" sets isCancel. A missing
                    // resultStatus (null) or any unlisted code falls to else, so "7000" gives
                    // isSuccess false, errMsg 支付异常 and "7000" as the state.
                    when (resultStatus) {
                        "9000" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = true,
                            isCancel = false, state = resultStatus, errMsg = "支付成功"))
                        "8000" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "支付处理中"))
                        "4000" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "支付失败"))
                        "6001" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = true, state = resultStatus, errMsg = "取消支付"))
                        "6002" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "网络连接出错"))
                        "5000" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "重复支付"))
                        "6004" -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "支付结果未知"))
                        else -> callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false,
                            isCancel = false, state = resultStatus, errMsg = "支付异常"))
                    }
                } catch (e: Throwable) {
                    // Catches SDK and parsing failures inside the task, so the caller still
                    // receives a result, with the fixed state "-1024".
                    Log.e(TAG, "aliPay.doPay() error", e)
                    callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false, isCancel = false,
                        state = "-1024", errMsg = "支付失败"))
                }
            }
        } catch (e: Throwable) {
            // Reached only when submitting the task fails, so onPayStart has not been called in
            // this case.
            Log.e(TAG, "aliPay.doPay() error", e)
            callback.onPayResult(PayResult(type = PayRequest.TYPE_ALIPAY, isSuccess = false, isCancel = false,
                state = "-1024", errMsg = "支付失败"))
        }

    }


}
