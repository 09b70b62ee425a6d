// Stands in for ExoPlayer's Util.SDK_INT.
package p6

object Util {
    @JvmField val SDK_INT = android.os.Build.VERSION.SDK_INT
}
