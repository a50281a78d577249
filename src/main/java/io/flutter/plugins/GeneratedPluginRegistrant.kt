package io.flutter.plugins

import com.melvenor.dd.common_package.CommonPackagePlugin
import com.melvenor.dd.hs_pay.HsPayPlugin
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.webviewflutter.WebViewFlutterPlugin

/**
 * The plug-ins of the app, as Flutter's tool generates them; the engine finds this class by name.
 */
object GeneratedPluginRegistrant {

    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(WebViewFlutterPlugin())
        flutterEngine.plugins.add(HsPayPlugin())
        flutterEngine.plugins.add(CommonPackagePlugin())
    }
}
