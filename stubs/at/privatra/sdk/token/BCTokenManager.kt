// Stands in for the token SDK's manager: registration, PIN hash, failed attempts and biometrics in SharedPreferences, over the in-process BCServer.
package at.privatra.sdk.token

import android.app.Activity
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.os.Build
import java.security.MessageDigest

class BCTokenManager private constructor(context: Context, private val environment: Environment, val server: BCServer) {

    enum class Environment { PRODUCTION, STAGING }

    object Instance {
        @Volatile private var manager: BCTokenManager? = null

        fun get(): BCTokenManager = manager ?: throw BCTokenException("BCTokenManager is not initialized")

        fun initialize(context: Context, environment: Environment, serverHost: String): BCTokenManager =
            BCTokenManager(context.applicationContext, environment, BCServer(context.applicationContext, serverHost))
                .also { manager = it }
    }

    private val prefs = context.getSharedPreferences("bc_token", Context.MODE_PRIVATE)
    val pinLength = 4

    fun getEnvironment() = environment

    fun getSdkState() = if (prefs.contains(PIN)) BCSdkState.SDK_REGISTERED else BCSdkState.SDK_NEW

    fun getFailedUnlockAttempts() = prefs.getInt(FAILED, 0)

    fun isBiometricsEnabled() = prefs.getBoolean(BIOMETRICS, false)

    /** The device offers biometrics when its biometric manager can authenticate. */
    fun isBiometricsAvailable(context: Context) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        context.getSystemService(BiometricManager::class.java)?.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS

    fun register(pin: ByteArray, useBiometrics: Boolean) {
        server.connect()
        prefs.edit().putString(PIN, hash(pin)).putBoolean(BIOMETRICS, useBiometrics).putInt(FAILED, 0).apply()
    }

    fun changePin(pin: ByteArray) {
        requireRegistered()
        prefs.edit().putString(PIN, hash(pin)).putInt(FAILED, 0).apply()
    }

    /** True for the right PIN; a wrong one counts as a failed attempt. */
    fun unlock(pin: ByteArray): Boolean {
        requireRegistered()
        val ok = prefs.getString(PIN, null) == hash(pin)
        prefs.edit().putInt(FAILED, if (ok) 0 else getFailedUnlockAttempts() + 1).apply()
        return ok
    }

    /** Waits for the device's biometric prompt; true when the finger was recognised. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun unlockWithBiometrics(activity: Activity): Boolean {
        requireRegistered()
        if (!isBiometricsEnabled()) throw BCTokenException("Biometrics are not enabled")
        return BCBiometricSensor.prompt().also { if (it) prefs.edit().putInt(FAILED, 0).apply() }
    }

    fun reset() = prefs.edit().clear().apply()

    fun getCardMenu() = server.connect().let { BCCardMenu(server.cardMenu) }

    fun addListener(listener: BCTokenListener) = server.listeners.add(listener)

    /** Reloads the wallet from the server: listeners get a wallet update. */
    fun refreshWallet() = server.listeners.forEach { it.onWalletUpdated() }

    /** A scanned payment code "pay:<cardId>:<amount>" is charged by the server; other codes (unknown card, no number) are ignored. */
    fun handleQrCode(text: String) {
        val parts = text.split(':')
        if (parts.size == 3 && parts[0] == "pay" && server.balance(parts[1]) != null) parts[2].toLongOrNull()?.let { server.pushPayment(parts[1], it) }
    }

    private fun requireRegistered() {
        if (getSdkState() != BCSdkState.SDK_REGISTERED) throw BCTokenException("SDK is not registered")
    }

    private fun hash(pin: ByteArray) = MessageDigest.getInstance("SHA-256").digest(pin).joinToString("") { "%02x".format(it) }

    private companion object {
        const val PIN = "pin"
        const val FAILED = "failed"
        const val BIOMETRICS = "biometrics"
    }
}
