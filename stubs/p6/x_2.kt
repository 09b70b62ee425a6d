// Stands in for ExoPlayer's Util.SDK_INT.
package p6

object x_2 {
    @JvmField val a = android.os.Build.VERSION.SDK_INT
}
