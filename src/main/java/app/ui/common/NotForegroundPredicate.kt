/*
 * Negates the foreground flag, returning true only while not in the foreground.
 */
package app.ui.common

object NotForegroundPredicate: (Boolean) -> Boolean {
    override fun invoke(isForeground: Boolean): Boolean {
        return !isForeground
    }
}
