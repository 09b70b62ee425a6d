// Stands in for ExoPlayer's Assertions.checkState.
package p6

object Assertions {
    @JvmStatic fun checkState(expression: Boolean) = check(expression)
}
