// Stands in for Flutter's KeyEventChannel.EventResponseHandler: learns whether the framework handled a key event.
package com.google.android.gms.internal.measurement

fun interface EventResponseHandler {
    fun onFrameworkResponse(isEventHandled: Boolean)
}
