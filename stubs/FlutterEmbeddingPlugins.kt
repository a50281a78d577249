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

    private var activityBinding: ActivityPluginBinding? = null

    fun add(plugin: FlutterPlugin) {
        if (plugins.containsKey(plugin.javaClass)) return
        plugins[plugin.javaClass] = plugin
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]

    fun attachToActivity(activity: Activity) {
        val binding = ActivityPluginBinding(activity)
        activityBinding = binding
        plugins.values.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    fun removeAll() {
        if (activityBinding != null) {
            plugins.values.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
            activityBinding = null
        }
        plugins.values.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
