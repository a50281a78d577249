// Stand-in for the Flutter embedding's plug-in API (a host program that is not rebuilt here):
// FlutterPlugin and the engine's plug-in registry, which attaches and detaches them.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {

    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger)

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

class PluginRegistry(binaryMessenger: BinaryMessenger) {

    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

    private val binding = FlutterPlugin.FlutterPluginBinding(binaryMessenger)

    fun add(plugin: FlutterPlugin) {
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]

    fun attachToActivity(activity: Activity) {
        val binding = ActivityPluginBinding(activity)
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    /** When the activity that the plug-ins are attached to is destroyed. */
    fun removeAll() {
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        plugins.values.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
