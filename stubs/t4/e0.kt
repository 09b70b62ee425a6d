// Stands in for ExoPlayer's ExoPlayerImpl: its media metadata (t0 from metadata, f0 as reported) and listeners (F).
package t4

class e0 {
    @JvmField var t0 = y0_2(x0_2())
    @JvmField var f0 = t0
    @JvmField val F = p6.i()

    /** buildUpdatedMediaMetadata: no media item is playing here, so it adds nothing to t0. */
    fun r() = t0
}
