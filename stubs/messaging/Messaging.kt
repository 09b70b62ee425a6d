// Stand-ins for Flutter's binary messaging types under the names the project uses (BinaryMessageHandler,
// BinaryReply, TaskQueueOptions, BinaryMessenger, BasicMessageChannel, MethodChannel.Result).
package messaging

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import java.nio.ByteBuffer
import queue.TaskQueue

/** Handles a binary message and answers it through reply. */
fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: Reply)
}

/** Answers a binary message; null is an empty answer. */
fun interface Reply {
    fun reply(reply: ByteBuffer?)
}

/** Options of a background task queue; queues are serial. */
class QueueOptions

interface Messenger : BinaryMessenger

/** A BasicMessageChannel that can also hold the object it serves in target. */
class ChannelHandle(messenger: BinaryMessenger, name: String, codec: MessageCodec<Any?>, taskQueue: TaskQueue?) :
    BasicMessageChannel<Any?>(messenger, name, codec, taskQueue) {
    @JvmField var target: Any? = null
}

/** The reply of a method call; every MethodChannel.Result is one. */
interface MethodResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
}
