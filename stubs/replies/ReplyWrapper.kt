// Stands in for pigeon's merged FlutterApi send lambdas.
package replies

import io.flutter.plugin.common.BasicMessageChannel

/** Kind 18: Dart's answer is dropped and [callback] is called with null. */
class ReplyWrapper(private val callback: Any, private val kind: Int) : BasicMessageChannel.Reply<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun reply(reply: Any?) {
        if (kind == 18) (callback as BasicMessageChannel.Reply<Any?>).reply(null)
    }
}
