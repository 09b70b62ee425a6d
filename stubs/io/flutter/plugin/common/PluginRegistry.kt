// Stands in for Flutter's PluginRegistry.RequestPermissionsResultListener: a plugin told the outcome of a permission request.
package io.flutter.plugin.common

interface PluginRegistry {
    fun interface RequestPermissionsResultListener {
        /** True when the request was this plugin's. */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean
    }
}
