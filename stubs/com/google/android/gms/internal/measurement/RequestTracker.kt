// Stands in for Glide's RequestTracker and, as the same class, Flutter TextInputPlugin's min/max corner accumulator.
package com.google.android.gms.internal.measurement

import requests.TrackedRequest
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Tracker: [requests] the tracked requests, [isPaused] paused, [pendingRequests] requests waiting for the resume.
 * Accumulator: [inspect] projects a point through the 4x4 column-major [matrix] and widens
 * [minMax] = minX, maxX, minY, maxY in place.
 */
class RequestTracker @JvmOverloads constructor(
    private val affine: Boolean = true,
    private val matrix: DoubleArray = DoubleArray(0),
    private val minMax: DoubleArray = DoubleArray(0)
) {
    @JvmField val requests: MutableSet<TrackedRequest> = Collections.newSetFromMap(WeakHashMap())
    @JvmField var isPaused = false
    @JvmField val pendingRequests = ArrayList<TrackedRequest>()

    fun inspect(px: Double, py: Double) {
        val m = matrix
        val w = if (affine) 1.0 else 1.0 / (m[3] * px + m[7] * py + m[15])
        val tx = (m[0] * px + m[4] * py + m[12]) * w
        val ty = (m[1] * px + m[5] * py + m[13]) * w
        minMax[0] = min(minMax[0], tx)
        minMax[1] = max(minMax[1], tx)
        minMax[2] = min(minMax[2], ty)
        minMax[3] = max(minMax[3], ty)
    }
}
