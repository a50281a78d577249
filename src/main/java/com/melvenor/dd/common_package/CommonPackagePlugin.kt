/*
 * A Flutter plugin that answers on the "common_package" method channel. Only getPlatformVersion is
 * served: it returns "Android " plus the OS release string. Every other method reports not
 * implemented.
 */
package com.melvenor.dd.common_package

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class CommonPackagePlugin: FlutterPlugin, MethodCallHandler {

  private lateinit var channel : MethodChannel
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "common_package")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      // For example, on a device whose release is 13, the Dart side receives "Android 13".
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler on detach stops calls from reaching this instance after its engine is
    // gone.
    channel.setMethodCallHandler(null)
  }
}
