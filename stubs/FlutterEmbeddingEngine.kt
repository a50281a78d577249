// Stand-in for the Flutter engine (a host program that is not rebuilt here): no Dart runs; its
// messenger carries the MethodCalls that the Dart side would send, and at its start it registers
// the plug-ins that io.flutter.plugins.GeneratedPluginRegistrant lists, found by name as Flutter does.
package io.flutter.embedding.engine

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    val dartExecutor = BinaryMessenger()

    val plugins = PluginRegistry(dartExecutor)

    init {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                .getMethod("registerWith", FlutterEngine::class.java)
                .invoke(null, this)
        } catch (e: Exception) {
            Log.e("FlutterEngine", "GeneratedPluginRegistrant.registerWith failed", e)
        }
    }
}
