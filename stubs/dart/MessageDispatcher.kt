// Stands in for Flutter's DartMessenger: there is no Dart VM, so a caller (a test or an example) plays the Dart side.
package dart

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import messaging.MessageHandler
import messaging.QueueOptions
import messaging.Reply
import queue.TaskQueue

/**
 * Routes messages by channel name between platform handlers and Dart-side handlers. Each side receives
 * the bytes the sender held before its buffer's position, in a fresh buffer. A platform handler runs at
 * once on the sender's thread, or on its background task queue.
 */
class MessageDispatcher : BinaryMessenger {
    private class SerialQueue(val executor: Executor) : TaskQueue

    private val platformHandlers = HashMap<String, Pair<MessageHandler, TaskQueue?>>()
    private val dartHandlers = HashMap<String, MessageHandler>()

    override fun makeBackgroundTaskQueue(options: QueueOptions?): TaskQueue =
        SerialQueue(Executors.newSingleThreadExecutor { Thread(it, "flutter-task-queue").apply { isDaemon = true } })

    override fun setMessageHandler(channel: String, handler: MessageHandler?) = setMessageHandlerOnQueue(channel, handler, null)

    override fun setMessageHandlerOnQueue(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?) {
        if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler to taskQueue
    }

    override fun send(channel: String, message: ByteBuffer?) = sendWithReply(channel, message, null)

    /** Platform to Dart: the Dart-side handler of channel answers; without one the answer is null. */
    override fun sendWithReply(channel: String, message: ByteBuffer?, reply: Reply?) {
        val answer = Reply { reply?.reply(received(it)) }
        dartHandlers[channel]?.onMessage(received(message), answer) ?: answer.reply(null)
    }

    /** Dart side: handler answers the platform's messages on channel; null removes it. */
    fun setDartHandler(channel: String, handler: MessageHandler?) {
        if (handler == null) dartHandlers.remove(channel) else dartHandlers[channel] = handler
    }

    /** Dart side: sends message to the platform handler of channel; reply gets its answer, null when none is registered. */
    fun sendFromDart(channel: String, message: ByteBuffer?, reply: Reply) {
        val answer = Reply { reply.reply(received(it)) }
        val (handler, queue) = platformHandlers[channel] ?: return answer.reply(null)
        val bytes = received(message)
        val delivery = Runnable { handler.onMessage(bytes, answer) }
        if (queue is SerialQueue) queue.executor.execute(delivery) else delivery.run()
    }

    private fun received(message: ByteBuffer?): ByteBuffer? = message?.let {
        val bytes = ByteArray(it.position())
        it.duplicate().apply { flip() }.get(bytes)
        ByteBuffer.wrap(bytes)
    }
}
