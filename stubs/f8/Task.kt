// Stand-ins for Play services' Task and its OnComplete/OnSuccess/OnFailure listeners.
package f8

fun interface OnCompleteListener {
    fun onComplete(task: Task)
}

fun interface OnSuccessListener {
    fun onSuccess(value: Any?)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

/** A task already complete, with a result or with exception; listeners run when added. */
class Task(private val result: Any?, private val exception: Exception? = null) {
    fun isSuccessful() = exception == null

    /** A failed task throws. */
    fun getResult(): Any? = if (isSuccessful()) result else throw RuntimeException(exception)

    fun addOnCompleteListener(listener: OnCompleteListener) = apply { listener.onComplete(this) }

    fun addOnSuccessListener(listener: OnSuccessListener) = apply { if (isSuccessful()) listener.onSuccess(result) }

    fun addOnFailureListener(listener: OnFailureListener) = apply { exception?.let { listener.onFailure(it) } }
}
