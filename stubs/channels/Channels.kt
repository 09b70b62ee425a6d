// Stand-ins for Flutter types under the names the project uses: BinaryMessenger, StandardMessageCodec and
// MethodChannel.Result.
package channels

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

interface BinaryChannel : BinaryMessenger

class DefaultCodec : StandardMessageCodec()

/** The reply of a method call; every MethodChannel.Result is one. */
interface ChannelResult {
    fun success(result: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
}
