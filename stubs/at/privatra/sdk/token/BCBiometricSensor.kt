// Stands in for the device's biometric prompt and sensor: a prompt waits until a finger touches the sensor.
package at.privatra.sdk.token

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object BCBiometricSensor {
    private var prompt: CancellableContinuation<Boolean>? = null

    internal suspend fun prompt(): Boolean = suspendCancellableCoroutine { prompt = it }

    /** The user touches the sensor; the open prompt succeeds when the finger is recognised. */
    fun touch(recognised: Boolean) {
        prompt?.takeIf { it.isActive }?.resume(recognised)
        prompt = null
    }
}
