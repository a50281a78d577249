/*
 * Bridges a Flutter method channel to WeChat and Alipay payments on Android. onMethodCall handles
 * three calls: "init" stores the WeChat app id on WxPay, "pay" parses a JSON PayRequest with Gson
 * and passes it to doPay, and "isWXAppInstalled" asks WxPay about the app. doPay builds a
 * PayCallback that holds the channel Result for that call and hands it to WxPay or AliPay. When
 * the callback reports a result, it attaches the request's payKey, serializes the PayResult and
 * replies on the main thread. The Activity is tracked through the ActivityAware callbacks and must
 * be attached before paying or checking for WeChat.
 */
package com.melvenor.dd.hs_pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.melvenor.dd.hs_pay.alipay.AliPay
import com.melvenor.dd.hs_pay.wxpay.WxPay
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap

class HsPayPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private val tag: String = HsPayPlugin::class.java.simpleName

    private var channel: MethodChannel? = null

    private var activity: Activity? = null

    /**
     * Bound to the main looper so that payment replies reach Flutter on the platform thread,
     * whichever thread the payment code reports on.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    private val gson: Gson by lazy { Gson() }

    /**
     * 支付结果回调
     */
    private val resultMap: ConcurrentHashMap<MethodChannel.Result, String?> by lazy { ConcurrentHashMap<MethodChannel.Result, String?>() }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "plugins.flutter.hssg.dd.io/hs_pay_plugin")
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // Dropping pending posts and clearing the map means any payment that finishes after the
        // engine detaches sends no reply.
        handler.removeCallbacksAndMessages(null)
        resultMap.clear()
        // Also clears the Activity, so calls after detaching fail with "activity is null".
        onDetachedFromActivity()
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * The Activity is cleared during a configuration change and set again from the new binding
     * when it reattaches.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "init" -> {
                    val wxPayAppId = call.argument<String>("wxPayAppId")
                    Log.d(tag, "init() wxPayAppId:$wxPayAppId")
                    // Null, empty and whitespace-only ids are rejected before they reach
                    // WxPay.appId.
                    if (wxPayAppId.isNullOrBlank()) {
                        result.error("-1", "wxPayAppId is null or empty", null)
                        return
                    }
                    // 微信初始化
                    WxPay.appId = wxPayAppId
                    result.success(null)
                }
                "pay" -> {
                    // 支付请求数据
                    val data = call.argument<String>("data")
                    if (data.isNullOrBlank()) {
                        result.error("-1", "PayRequest is null or empty", null)
                        return
                    }
                    // 解析数据
                    val request = try {
                        // Any parse failure is turned into null, so it gives the same "json parse
                        // fail" error as a null result.
                        gson.fromJson(data, PayRequest::class.java)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        null
                    }
                    if (request == null) {
                        result.error("-1", "PayRequest json parse fail", null)
                        return
                    }
                    // 启动支付
                    doPay(request, result)
                }
                "isWXAppInstalled" -> {
                    if (activity == null) {
                        result.error("-1", "activity is null", null)
                        return
                    }
                    // Only the application context is passed, not the Activity itself.
                    result.success(WxPay.isWXAppInstalled(activity!!.applicationContext))
                }
                else -> result.notImplemented()
            }
        } catch (e: Throwable) {
            // Any other exception thrown while handling a call is reported to Flutter as error
            // code "-1" with its message.
            result.error("-1", e.localizedMessage, e)
        }
    }

    /**
     * 启动支付
     */
    private fun doPay(request: PayRequest, result: MethodChannel.Result) {
        val callback = object : PayCallback {
            // Set to null after the first reply, so a repeated onPayResult does not answer the
            // same Result twice.
            var localResult: MethodChannel.Result? = result

            override fun onPayStart(payType: Int) {
                // 缓存支付主键
                resultMap[result] = request.payKey
                Log.i(tag, "onPayStart() payType:$payType, payKey:${request.payKey}")
            }

            override fun onPayResult(payResult: PayResult) {
                // 设置支付主键
                payResult.payKey = resultMap[localResult]
                resultMap.remove(localResult)
                // 序列化 payResult
                val payResultJson = gson.toJson(payResult)
                Log.d(tag, "onPayResult() payResult:$payResultJson")
                // 通过 handle 返回回调
                handler.post {
                    localResult?.success(payResultJson)
                    localResult = null
                }
            }
        }
        // Type 1 goes to WeChat and type 2 goes to Alipay; any other value, such as 3, gets
        // "unknown pay".
        when (request.type) {
            PayRequest.TYPE_WX -> {
                if (activity == null) {
                    result.error("-1", "activity is null", null)
                    return
                }
                // 启动微信支付
                WxPay.doPay(activity!!.applicationContext, request, callback)
            }
            PayRequest.TYPE_ALIPAY -> {
                if (activity == null) {
                    result.error("-1", "activity is null", null)
                    return
                }
                // 启动支付宝
                AliPay.doPay(activity!!, request, callback)
            }
            else -> result.error("-1", "unknown pay", null)
        }
    }

}
