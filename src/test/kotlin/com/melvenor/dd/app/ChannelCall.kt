package com.melvenor.dd.app

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf

const val HS_PAY = "plugins.flutter.hssg.dd.io/hs_pay_plugin"

/** What the Dart side reads of one call: every answer it got, and the last one. */
class Answers : MethodChannel.Result {
    val all = mutableListOf<Any?>()
    val value get() = all.lastOrNull()
    override fun success(result: Any?) { all += result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { all += "error $errorCode" }
    override fun notImplemented() { all += "notImplemented" }
}

/** Sends a MethodCall on a channel of the engine, as the Dart side does, then runs the main looper. */
fun FlutterEngine.call(channel: String, method: String, arguments: Map<String, Any?>? = null) =
    Answers().also {
        dartExecutor.send(channel, MethodCall(method, arguments), it)
        shadowOf(Looper.getMainLooper()).idle()
    }
