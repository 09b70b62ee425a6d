// Stands in for camerax's merged reply lambdas; kind 21 is the no-op Reply<Void> of a Flutter API call.
package callbacks

import io.flutter.plugin.common.BasicMessageChannel

class ResultHandler(private val kind: Int) : BasicMessageChannel.Reply<Any?> {
    /** Kind 21 ignores the answer. */
    override fun reply(reply: Any?) {}
}
