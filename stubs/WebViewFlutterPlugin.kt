// Stand-in for the web view plug-in (a renderer, not rebuilt here): a FlutterPlugin that logs each
// activity result it is handed.
package io.flutter.plugins.webviewflutter

import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.PluginRegistry

class WebViewFlutterPlugin : FlutterPlugin, PluginRegistry.ActivityResultListener {

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.i("WebViewFlutterPlugin", "onActivityResult requestCode:$requestCode, resultCode:$resultCode")
        return false
    }
}
