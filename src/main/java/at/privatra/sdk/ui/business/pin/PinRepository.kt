/*
 * Tracks the PIN lock on top of the token manager. locked starts true, the failed-unlock count
 * starts from the token's stored value, and resets is a signal with no replay. Setup, change and a
 * normal successful unlock all clear the failed count and unlock. Reaching the maximum number of
 * failed attempts calls reset, which clears the token and locks again.
 */
package at.privatra.sdk.ui.business.pin

import android.content.Context
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/** The PIN state over the token SDK. */
interface PinRepository {
    val isLocked: Observable<Boolean>
    val sdkState: BCSdkState
    val useBiometrics: Boolean
    val isBiometricsAvailable: Boolean
    val pinLength: Int
    val numberOfMaxUnlockAttempts: Int
    val didReset: Observable<Unit>
    val numberOfFailedUnlocks: Observable<Int>
    suspend fun setupPin(pin: ByteArray, useBiometrics: Boolean)
    /** Set while the PIN screen runs a PIN change: a right PIN then leads to setup, locked or not. */
    var changingPin: Boolean
    suspend fun changePin(pin: ByteArray)
    suspend fun unlock(pin: ByteArray)
    suspend fun unlockWithBiometrics(activity: FragmentActivity)
    fun reset()
}

internal class PinRepositoryImpl(private val context: Context, private val token: BCTokenManager) : PinRepository {
    private val locked = BehaviorRelay.createDefault(true)
    /**
     * Seeded from the token at construction, so earlier failures already count toward the limit.
     */
    private val failedUnlocks = BehaviorRelay.createDefault(token.getFailedUnlockAttempts())
    private val resets = PublishRelay.create<Unit>()
    override var changingPin = false

    override val isLocked: Observable<Boolean> = locked
    override val didReset: Observable<Unit> = resets
    override val numberOfFailedUnlocks: Observable<Int> = failedUnlocks
    override val sdkState get() = token.getSdkState()
    override val useBiometrics get() = token.isBiometricsEnabled()
    override val isBiometricsAvailable get() = token.isBiometricsAvailable(context)
    override val pinLength get() = token.pinLength
    override val numberOfMaxUnlockAttempts get() = token.server.maxUnlockAttempts

    override suspend fun setupPin(pin: ByteArray, useBiometrics: Boolean) {
        token.register(pin, useBiometrics)
        unlocked()
    }

    override suspend fun changePin(pin: ByteArray) {
        token.changePin(pin)
        // The flag is cleared only after the token accepts the new PIN. If changePin throws,
        // change mode stays on.
        changingPin = false
        unlocked()
    }

    /** A right PIN unlocks; during a PIN change it confirms the old PIN, and setup follows (didReset). */
    override suspend fun unlock(pin: ByteArray) {
        if (token.unlock(pin)) {
            // A right PIN also emits on resets when the repository is already unlocked. In that
            // branch the failed count is left as it was.
            if (locked.value == true && !changingPin) unlocked() else resets.accept(Unit)
        } else {
            val failed = token.getFailedUnlockAttempts()
            // Example: with a maximum of 5, the fifth wrong PIN makes failed 5 and triggers reset,
            // while the fourth only publishes 4.
            if (failed >= numberOfMaxUnlockAttempts) reset() else failedUnlocks.accept(failed)
        }
    }

    override suspend fun unlockWithBiometrics(activity: FragmentActivity) {
        if (token.unlockWithBiometrics(activity)) unlocked()
    }

    override fun reset() {
        // The token is cleared before the streams emit, so observers of didReset find the token
        // already reset.
        token.reset()
        failedUnlocks.accept(0)
        locked.accept(true)
        resets.accept(Unit)
    }

    private fun unlocked() {
        failedUnlocks.accept(0)
        locked.accept(false)
    }
}
