// Stands in for ExoPlayer's BaseRenderer: track type, format holder, and a sample stream the caller fills.
package com.google.android.exoplayer2

import java.util.ArrayDeque

abstract class BaseRenderer(val trackType: Int) {
    /** One sample of the stream: its time, bytes and buffer flags (4 = end of stream). */
    class Sample(val timeUs: Long, val data: ByteArray, val flags: Int = 0)

    /** The stream [readSource] reads: [Format]s and [Sample]s in order. */
    @JvmField val stream = ArrayDeque<Any>()

    @JvmField protected val formatHolder = n5.FormatHolder()

    /** Reads the next item: a sample into [buffer] (-4), a format into [holder] (-5), or nothing (-3). */
    protected fun readSource(holder: n5.FormatHolder, buffer: l5.MetadataInputBuffer, readFlags: Int): Int = when (val item = stream.poll()) {
        null -> -3
        is Format -> {
            holder.format = item
            -5
        }
        else -> {
            item as Sample
            buffer.flags = item.flags
            buffer.timeUs = item.timeUs
            buffer.ensureSpaceForWrite(item.data.size)
            buffer.data.put(item.data)
            -4
        }
    }

    abstract fun getName(): String
    abstract fun isEnded(): Boolean
    abstract fun isReady(): Boolean
    abstract fun onDisabled()
    abstract fun onPositionReset(positionUs: Long, joining: Boolean)
    abstract fun onStreamChanged(formats: Array<Format>, startPositionUs: Long, offsetUs: Long)
    abstract fun render(positionUs: Long, elapsedRealtimeUs: Long)
    abstract fun supportsFormat(format: Format): Int

    companion object {
        /** RendererCapabilities.create: format, adaptive and tunneling support in one int. */
        @JvmStatic fun create(format: Int, adaptive: Int, tunneling: Int) = format or adaptive or tunneling
    }
}
