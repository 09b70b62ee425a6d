// Stands in for ExoPlayer's FormatHolder: the format (c_2) of the last format read.
package n5

import com.google.android.exoplayer2.Format

class b {
    @JvmField var c_2: Format? = null

    fun e() {
        c_2 = null
    }
}
