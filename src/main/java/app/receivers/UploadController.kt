/*
 * Sends the whole stored event queue in one JSON POST, together with the locale snapshot's offset
 * and tag, and drops the delivered events once a 2xx reply arrives. upload must run on the worker
 * thread. It records the batch size in sending and reports every outcome, success or I/O failure,
 * through a ResponseCallback that ServiceBridge builds from this controller.
 */
package app.receivers

import app.bridge.ServiceBridge
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Posts the queued events to the configured upload url, on the worker thread. */
class UploadController(private val runtime: MeasurementRuntime) {

    /** Events in the upload under way; a successful response drops that many from the queue. */
    private var sending = 0

    fun upload() {
        runtime.worker.checkOnWorkerThread()
        val url = runtime.config.getString(null, ConfigFlags.uploadUrl)
        val events = runtime.storage.events()
        if (url.isEmpty() || events.length() == 0) {
            runtime.logger.verbose.logOne(events.length(), "Upload skipped, no url or no events")
            return
        }
        // The count is taken from the snapshot being sent. Events added during the request are
        // appended after it, so dropEvents(sending) leaves them queued.
        sending = events.length()
        val body = JSONObject().put("tz_offset", runtime.locale.getOffsetMinutes())
            .put("locale", runtime.locale.getLocaleTag()).put("events", events).toString().toByteArray()
        val callback: ResponseCallback = ServiceBridge(this, 0)
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            // Codes of 400 and above carry their body on the error stream. A null stream leaves
            // the reply null.
            val reply = (if (code < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() }
            callback.onResponse(url, code, null, reply, connection.headerFields)
            connection.disconnect()
        } catch (e: IOException) {
            // A connection or I/O failure reports code 0 with the exception and no body, so the
            // queue is left untouched.
            callback.onResponse(url, 0, e, null, null)
        }
    }

    fun handleResponse(url: String, responseCode: Int, exception: IOException?, body: ByteArray?, headers: Map<String, List<String>>?) {
        // Only a 2xx code without an exception counts as delivered. Redirects, errors and failures
        // keep every event queued.
        if (exception == null && responseCode in 200..299) {
            runtime.storage.dropEvents(sending)
            runtime.logger.verbose.logTwo(sending, "Uploaded events", url)
        } else {
            runtime.logger.error.logThree("Upload failed, events kept", url, responseCode, exception)
        }
        // Reset after each response, so the count only applies to the upload that set it.
        sending = 0
    }
}
