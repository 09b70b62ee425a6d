// Stands in for Glide's Request (isComplete, isCleared, clear, begin).
package requests

interface TrackedRequest {
    fun isFinished(): Boolean
    fun isCleared(): Boolean
    fun clear()
    fun start()
}
