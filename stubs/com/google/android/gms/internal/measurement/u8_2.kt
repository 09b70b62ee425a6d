// Stands in for a compiled-in Play-services measurement feature flag read.
package com.google.android.gms.internal.measurement

object u8_2 {
    /** The flag this build ships with: on. */
    @JvmField var enabled = true

    @JvmStatic
    fun b() = enabled
}
