// Stands in for Flutter's KeyEventChannel.EventResponseHandler (merged into n4_2): learns whether the framework handled a key event.
package com.google.android.gms.internal.measurement

fun interface n4_2 {
    fun d(handled: Boolean)
}
