package app.receivers

import android.os.Bundle
import java.io.IOException

/** Receives an event reported by the client side: (app id, name, params). */
interface EventInterceptor {
    fun onEvent(origin: String?, event: String?, params: Bundle?)
}

/** Outcome of one upload: the url, the HTTP code (0 when none), the failure, the body and the headers. */
fun interface ResponseCallback {
    fun onResponse(url: String, responseCode: Int, exception: IOException?, body: ByteArray?, headers: Map<String, List<String>>?)
}

/** Forwards diagnostic log lines to the monitor of [service], a [MeasurementService]. */
class LogForwarder(@JvmField val service: Any)
