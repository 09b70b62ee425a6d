// Stands in for the pigeon-generated wrapError of wakelock_plus.
package errors

import android.util.Log

object ErrorMapper {
    /** The error reply Dart reads: class name, message, then cause and stack trace. */
    fun map(exception: Throwable): List<Any?> = listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
    )
}
