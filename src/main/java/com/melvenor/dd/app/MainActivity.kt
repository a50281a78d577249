/*
 * Hosts the Flutter UI and also passes each activity result to the WebView plugin.
 */
package com.melvenor.dd.app

import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.PluginRegistry.ActivityResultListener
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin

class MainActivity : FlutterActivity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val plugin =
            flutterEngine?.plugins?.get(WebViewFlutterPlugin::class.java)
        // The result is forwarded only when an engine is attached, the plugin is registered and it
        // implements ActivityResultListener.
        if (plugin is ActivityResultListener) {
            plugin.onActivityResult(requestCode, resultCode, data)
        }
    }
}
