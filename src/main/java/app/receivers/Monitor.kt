/*
 * Provides the runtime's log channels. Each channel has a fixed priority and tag and writes
 * through Log.println, with the message followed by its arguments joined by commas.
 */
package app.receivers

import android.util.Log

/** The runtime's logger: one channel per level, service-side channels under their own tag. */
class Monitor(runtime: MeasurementRuntime) : RuntimeComponent(runtime) {
    @JvmField val error = LogChannel(Log.ERROR, TAG)
    /**
     * localError and localWarning use the same level and tag as error and warning, so their lines
     * look the same in the log.
     */
    @JvmField val localError = LogChannel(Log.ERROR, TAG)
    @JvmField val serviceError = LogChannel(Log.ERROR, SERVICE_TAG)
    @JvmField val warning = LogChannel(Log.WARN, TAG)
    @JvmField val localWarning = LogChannel(Log.WARN, TAG)
    @JvmField val serviceWarning = LogChannel(Log.WARN, SERVICE_TAG)
    @JvmField val info = LogChannel(Log.INFO, TAG)
    @JvmField val debug = LogChannel(Log.DEBUG, TAG)
    @JvmField val verbose = LogChannel(Log.VERBOSE, TAG)

    override fun onInitialize() = false

    companion object {
        const val TAG = "FA"
        const val SERVICE_TAG = "FA-SVC"
    }
}

/** One log level; arguments follow the message, comma-separated. */
class LogChannel(private val priority: Int, private val tag: String) {
    fun log(message: String) {
        Log.println(priority, tag, message)
    }

    fun logOne(arg: Any?, message: String) = log("$message, $arg")

    /**
     * Arguments always come after the message, whatever the parameter order: logTwo("app",
     * "Logging event", "open") prints "Logging event, app, open".
     */
    fun logTwo(arg1: Any?, message: String, arg2: Any?) = log("$message, $arg1, $arg2")

    fun logThree(message: String, arg1: Any?, arg2: Any?, arg3: Any?) = log("$message, $arg1, $arg2, $arg3")
}
