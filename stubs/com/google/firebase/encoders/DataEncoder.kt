// Stands in for firebase-encoders' DataEncoder.
package com.google.firebase.encoders

fun interface DataEncoder {
    fun encode(value: Any): String
}
