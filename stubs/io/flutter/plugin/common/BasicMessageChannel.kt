// Stands in for Flutter's BasicMessageChannel, its MessageHandler and Reply.
package io.flutter.plugin.common

import queue.TaskQueue

/** Sends and receives messages of codec's type on name. */
open class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
    private val taskQueue: TaskQueue? = null
) {
    fun interface Reply<T> {
        fun reply(reply: T)
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply<T>)
    }

    /** Sends message to Dart; callback gets the decoded answer. */
    fun send(message: T, callback: Reply<T>?) {
        messenger.sendWithReply(name, codec.encodeMessage(message), callback?.let { messaging.Reply { answer -> it.reply(codec.decodeMessage(answer)) } })
    }

    /** handler gets each decoded message and answers through its reply; null unregisters. */
    fun setMessageHandler(handler: MessageHandler<T>?) {
        messenger.setMessageHandlerOnQueue(name, handler?.let { h ->
            messaging.MessageHandler { message, reply -> h.onMessage(codec.decodeMessage(message)) { reply.reply(codec.encodeMessage(it)) } }
        }, taskQueue)
    }
}
