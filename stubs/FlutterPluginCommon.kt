// Stand-in for Flutter's platform channels (a host program that is not rebuilt here): a channel's
// handler is kept under the channel's name in the engine's messenger, and send() is where the Dart
// side's part (a test, the start) sends a MethodCall and gets its answer through a Result.
package io.flutter.plugin.common

import android.content.Intent

class MethodCall(val method: String, val arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

class BinaryMessenger {

    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** A channel that has no handler answers notImplemented, as Flutter does. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }
}

interface PluginRegistry {

    interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
