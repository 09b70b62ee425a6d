// Stands in for ExoPlayer's FormatHolder: the format of the last format read.
package n5

import com.google.android.exoplayer2.Format

class FormatHolder {
    @JvmField var format: Format? = null

    fun clear() {
        format = null
    }
}
