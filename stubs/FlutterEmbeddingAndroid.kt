// Stand-in for the Flutter embedding (a host program that is not rebuilt here): the members that
// the app calls, and the host's part of FlutterActivity: it makes the engine, which registers the
// plug-ins, attaches them to this activity and detaches them when it is destroyed.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {

    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { it.plugins.attachToActivity(this) }
    }

    override fun onDestroy() {
        flutterEngine?.plugins?.removeAll()
        flutterEngine = null
        super.onDestroy()
    }
}
