// Stands in for ExoPlayer's Assertions.checkState.
package p6

object a_2 {
    @JvmStatic fun i(expression: Boolean) = check(expression)
}
