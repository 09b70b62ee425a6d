// Stands in for Flutter's JSONMessageCodec.
package io.flutter.plugin.common

import java.nio.ByteBuffer
import org.json.JSONObject
import org.json.JSONTokener

/** Messages are JSON values written as UTF-8 text. */
object JSONMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val wrapped = JSONObject.wrap(message)
        val bytes = (if (wrapped is String) JSONObject.quote(wrapped) else wrapped.toString()).toByteArray()
        return ByteBuffer.allocateDirect(bytes.size).put(bytes)
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val bytes = ByteArray(message.remaining()).also { message.get(it) }
        // Malformed text makes nextValue throw JSONException here, whereas Flutter's codec
        // rethrows it as an IllegalArgumentException.
        val tokener = JSONTokener(String(bytes))
        val value = tokener.nextValue()
        require(!tokener.more()) { "Invalid JSON" }
        return value
    }
}
