/*
 * Stands in for the Dart side of a FlutterEngine in tests. Messages go in through sendFromDart and
 * the replies are gathered into a list, which the helpers expect to hold exactly one reply.
 */
package com.ncouraged.faarup

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import java.nio.ByteBuffer

/** Plays Dart: sends to the platform's channels, collects the replies. */
class DartSide(private val engine: FlutterEngine) {
    /**
     * The returned list is the same object the reply callback adds to. A reply given after this
     * returns still lands in it, which lets GeolocatorTest wait for one.
     */
    fun send(channel: String, message: ByteBuffer?): List<ByteBuffer?> =
        ArrayList<ByteBuffer?>().also { replies -> engine.dartMessenger.sendFromDart(channel, message) { replies.add(it) } }

    /**
     * Encodes the method name and arguments with the standard method codec, ready for send.
     */
    fun call(method: String, args: Any? = null) = StandardMethodCodec.INSTANCE.encodeMethodCall(MethodCall(method, args))

    /** An error reply throws FlutterException. */
    fun invoke(channel: String, method: String, args: Any? = null): Any? =
        send(channel, call(method, args)).single()?.let { StandardMethodCodec.INSTANCE.decodeEnvelope(it) }

    /**
     * Encodes with the given codec, requires exactly one reply and decodes it with the same codec.
     */
    fun <T> message(channel: String, codec: MessageCodec<T>, message: T): T = codec.decodeMessage(send(channel, codec.encodeMessage(message)).single())
}
