// Stands in for Flutter's MethodCall.
package io.flutter.plugin.common

import org.json.JSONObject

/** A method name and its arguments, a Map, a JSONObject or anything else. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The argument named key, or null when there are no arguments or no such key. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = when (arguments) {
        null -> null
        is Map<*, *> -> arguments[key]
        is JSONObject -> arguments.opt(key)
        else -> throw ClassCastException()
    } as T?
}
