// Stands in for Flutter's TextInputChannel: decodes the framework's "flutter/textinput" calls for the text-input plugin.
package channels

import app.bridge.ServiceBridge
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class TextInputChannel(messenger: BinaryMessenger) {
    /**
     * This channel uses the default standard codec, so arguments arrive as Map and List; Flutter's
     * own channel uses JSONMethodCodec.
     */
    private val channel = MethodChannel(messenger, "flutter/textinput")

    fun setHandler(handler: ServiceBridge) = channel.setMethodCallHandler { call, result ->
        val args = call.arguments
        // Only these four methods are decoded here; any other, such as TextInput.show or
        // TextInput.clearClient, answers notImplemented, whereas Flutter's channel handles them.
        when (call.method) {
            "TextInput.setClient" -> (args as List<*>).let { handler.startEditing(int(it[0]), configuration(it[1] as Map<*, *>)) }
            "TextInput.setEditingState" -> handler.updateEditingValue(state(args as Map<*, *>))
            "TextInput.setPlatformViewClient" -> (args as Map<*, *>).let { handler.setInputFocus(int(it["platformViewId"]), it["usesVirtualDisplay"] == true) }
            "TextInput.setEditableSizeAndTransform" -> (args as Map<*, *>).let {
                handler.updateSourceRect(real(it["width"]), real(it["height"]), (it["transform"] as List<*>).map(::real).toDoubleArray())
            }
            else -> return@setMethodCallHandler result.notImplemented()
        }
        result.success(null)
    }

    private fun configuration(json: Map<*, *>) = InputConfiguration((json["autofill"] as Map<*, *>?)?.let {
        InputConfiguration.Autofill(it["uniqueIdentifier"] as String, state(it["editingValue"] as Map<*, *>))
    })

    private fun state(json: Map<*, *>) = EditingState(json["text"] as String, int(json["selectionBase"]), int(json["selectionExtent"]),
        int(json["composingBase"]), int(json["composingExtent"]))

    private fun int(value: Any?) = (value as Number).toInt()

    private fun real(value: Any?) = (value as Number).toDouble()
}
