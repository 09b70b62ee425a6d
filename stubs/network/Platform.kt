// Stands in for ExoPlayer's Util.SDK_INT.
package network

import android.os.Build

object Platform {
    @JvmField var sdkLevel = Build.VERSION.SDK_INT
}
