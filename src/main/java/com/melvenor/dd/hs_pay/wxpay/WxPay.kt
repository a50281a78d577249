/*
 * Drives a WeChat Pay request and routes WeChat's asynchronous reply back to the PayCallback given
 * to doPay. doPay calls onPayStart, creates and registers the IWXAPI for the order's appId, and
 * stops with state "-8888" if WeChat is not installed. Otherwise it stores the callback and sends
 * a PayReq. WeChat later opens WXPayEntryActivity, which passes its Intent to handleIntent; the
 * api then calls onResp, which closes that activity and maps errCode to a PayResult. All state
 * lives in this singleton, so only the most recent doPay's callback receives a reply.
 */
package com.melvenor.dd.hs_pay.wxpay

import android.content.Context
import android.content.Intent
import android.util.Log
import com.melvenor.dd.app.wxapi.WXPayEntryActivity
import com.melvenor.dd.hs_pay.PayCallback
import com.melvenor.dd.hs_pay.PayRequest
import com.melvenor.dd.hs_pay.PayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxPay: IWXAPIEventHandler {

    private const val TAG = "WXPay"

    /**
     * Stays null until init succeeds, and is replaced on each doPay with an instance for that
     * call's appId.
     */
    private var api: IWXAPI? = null

    /**
     * Set only after the install check passes, and overwritten by the next doPay.
     */
    private var callback: PayCallback? = null

    /**
     * Keeps the last non-blank appId so that isWXAppInstalled can call init without one.
     */
    var appId: String? = null

    private var wxPayEntryActivity:WXPayEntryActivity? = null

    /**
     * A blank appIdParams keeps the stored appId; if both are blank, init returns early and api
     * keeps its previous value, which may be null.
     */
    private fun init(context: Context, appIdParams: String?) {
        Log.i(TAG, "init() start")
        if (!appIdParams.isNullOrBlank()) {
            appId = appIdParams // 更新为传入的 appId
        }
        if (appId.isNullOrBlank()) {
            Log.e(TAG, "init() appId is null or blank")
            return
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, appId)

        // 将应用的appId注册到微信
        api?.registerApp(appId)

        Log.i(TAG, "init() end")
    }


    /**
     * 由 WXPayEntryActivity 转交微信回调的 Intent、收到 onResp 后关闭该页面
     */
    fun handleIntent(intent:Intent,wxPayEntryActivity: WXPayEntryActivity){
        Log.d(TAG, "handleIntent intent:$intent")
        // Held so that onResp can finish the activity once WeChat's reply is handled.
        this.wxPayEntryActivity = wxPayEntryActivity
        // While api is still null nothing is dispatched, so onResp does not run and the activity
        // stays open.
        api?.handleIntent(intent,this)
    }

    override fun onReq(req: BaseReq) {
        Log.d(TAG, "onReq, type:${req.type}")
    }

    override fun onResp(resp: BaseResp) {
        try {
            // The activity is closed and released first, before any callback, for every response
            // type.
            wxPayEntryActivity?.finish()
            wxPayEntryActivity = null
        } catch (e:Throwable){
            Log.d(TAG, "onPayFinish wxPayEntryActivity?.finish(), error:$e")
        }
        val errCode = resp.errCode
        val errCodeStr = errCode.toString()
        Log.d(TAG, "onPayFinish, type:${resp.type},  errCode：$errCode, errMsg:${resp.errStr}")
        // Only pay responses reach the callback; responses of other types just close the activity.
        when (resp.type) {
            ConstantsAPI.COMMAND_PAY_BY_WX -> {//微信支付的时候
                when (errCode) {
                    BaseResp.ErrCode.ERR_OK -> {//支付成功
                        callback?.onPayResult(PayResult(type = PayRequest.TYPE_WX, isSuccess = true,
                            isCancel = false, state = errCodeStr, errMsg = "支付成功"))
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {//取消支付
                        callback?.onPayResult(PayResult(type = PayRequest.TYPE_WX, isSuccess = false,
                            isCancel = true, state = errCodeStr, errMsg = "取消支付"))
                    }
                    else -> {//支付失败
                        // The state is the numeric errCode as a string, and the message is
                        // WeChat's own errStr.
                        callback?.onPayResult(PayResult(type = PayRequest.TYPE_WX, isSuccess = false,
                            isCancel = false, state = errCodeStr, errMsg = resp.errStr))
                    }
                }
            }
        }
    }


    fun doPay(context: Context, payReq: PayRequest, callback: PayCallback) {
        try {
            callback.onPayStart(PayRequest.TYPE_WX)
            init(context, payReq.appId)
            // A null api, left when init had no appId, also counts as not installed here.
            if (api?.isWXAppInstalled != true) {
                callback.onPayResult(PayResult(type = PayRequest.TYPE_WX, isSuccess = false, isCancel =  false,
                    state = "-8888", errMsg = "请先安装微信APP"))
                return
            }
            this.callback = callback
            val request: PayReq = PayReq()
            request.appId = payReq.appId
            request.partnerId = payReq.partnerId
            request.prepayId = payReq.prepayId
            request.nonceStr = payReq.nonceStr
            request.timeStamp = payReq.timestamp
            request.packageValue = payReq.packageStr
            request.sign = payReq.sign
            request.extData = "AndroidPay"
            api?.sendReq(request)
        } catch (e: Throwable) {
            Log.e(TAG, "wxPay.doPay() error", e)
            callback.onPayResult(PayResult(type = PayRequest.TYPE_WX, isSuccess = false, isCancel =  false,
                state = "-1024", errMsg = "支付失败"))
        }
    }

    fun isWXAppInstalled(context: Context): Boolean {
        return try {
            // Creates the api from the stored appId only if none exists yet; with no appId it
            // stays null and the result is false.
            if (api == null) init(context, null)
            api?.isWXAppInstalled == true
        } catch (e:Throwable) {
            Log.e(TAG, "wxPay.isWXAppInstalled() error", e)
            false
        }
    }



}
