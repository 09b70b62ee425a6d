// Stands in for Flutter's MethodChannel, its Result and MethodCallHandler.
package io.flutter.plugin.common

import channels.ChannelResult
import messaging.MessageHandler
import messaging.MethodResult

/** Receives method calls from Dart on name and answers them in codec's envelopes. */
class MethodChannel(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: StandardMethodCodec = StandardMethodCodec.INSTANCE
) {
    interface Result : MethodResult, ChannelResult {
        override fun success(result: Any?)
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** A handler's RuntimeException becomes an "error" reply; null unregisters. */
    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            MessageHandler { message, reply ->
                try {
                    h.onMethodCall(codec.decodeMethodCall(message!!), object : Result {
                        override fun success(result: Any?) = reply.reply(codec.encodeSuccessEnvelope(result))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails))
                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    // Flutter's MethodChannel also logs the exception and adds its stack trace to
                    // the error envelope; this stub sends only the code, the message and null
                    // details.
                    reply.reply(codec.encodeErrorEnvelope("error", e.message, null))
                }
            }
        })
    }
}
