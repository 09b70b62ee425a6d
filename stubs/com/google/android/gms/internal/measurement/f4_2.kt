// Stands in for Glide's RequestTracker and, as the same class, Flutter TextInputPlugin's min/max corner accumulator.
package com.google.android.gms.internal.measurement

import requests.TrackedRequest
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Tracker: [c] the tracked requests, [b_2] paused, [x] requests waiting for the resume.
 * Accumulator: [b] projects a point through the 4x4 column-major [matrix] and widens
 * [rows] = minX, maxX, minY, maxY in place.
 */
class f4_2 @JvmOverloads constructor(
    private val affine: Boolean = true,
    private val matrix: DoubleArray = DoubleArray(0),
    private val rows: DoubleArray = DoubleArray(0)
) {
    @JvmField val c: MutableSet<TrackedRequest> = Collections.newSetFromMap(WeakHashMap())
    @JvmField var b_2 = false
    @JvmField val x = ArrayList<TrackedRequest>()

    fun b(px: Double, py: Double) {
        val m = matrix
        val w = if (affine) 1.0 else 1.0 / (m[3] * px + m[7] * py + m[15])
        val tx = (m[0] * px + m[4] * py + m[12]) * w
        val ty = (m[1] * px + m[5] * py + m[13]) * w
        rows[0] = min(rows[0], tx)
        rows[1] = max(rows[1], tx)
        rows[2] = min(rows[2], ty)
        rows[3] = max(rows[3], ty)
    }
}
