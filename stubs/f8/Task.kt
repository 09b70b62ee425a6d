// Stand-ins for Play services' Task (f8.h_2) and its OnComplete/OnSuccess/OnFailure listeners (f8.c, f8.e, f8.d_2).
package f8

fun interface c {
    fun d(task: h_2)
}

fun interface e {
    fun onSuccess(value: Any?)
}

fun interface d_2 {
    fun r(e: Exception)
}

/** A task already complete, with a result or with exception; listeners run when added. */
class h_2(private val result: Any?, private val exception: Exception? = null) {
    /** isSuccessful. */
    fun g() = exception == null

    /** getResult: a failed task throws. */
    fun e(): Any? = if (g()) result else throw RuntimeException(exception)

    fun addOnCompleteListener(listener: c) = apply { listener.d(this) }

    fun addOnSuccessListener(listener: e) = apply { if (g()) listener.onSuccess(result) }

    fun addOnFailureListener(listener: d_2) = apply { exception?.let { listener.r(it) } }
}
