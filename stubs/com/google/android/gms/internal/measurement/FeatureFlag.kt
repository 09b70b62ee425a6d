// Stands in for a compiled-in Play-services measurement feature flag read.
package com.google.android.gms.internal.measurement

object FeatureFlag {
    /** The flag this build ships with: on. */
    @JvmField var enabled = true

    @JvmStatic
    fun isEnabled() = enabled
}
