package at.privatra.sdk.ui.business.models

/** A payment (or a balance) of a card; the amount in cents. */
data class PaymentModel(val cardId: String, val currency: String, val amount: Long, val headerMessage: CharSequence? = null)

enum class BCUiEnvironment { PRODUCTION, STAGING }

sealed interface PinLength {
    val length: Int

    class Other(override val length: Int) : PinLength

    companion object {
        fun initialize(length: Int): PinLength = if (length == Pin4.length) Pin4 else Other(length)
    }
}

object Pin4 : PinLength {
    override val length = 4
}

data class PinViewConfig(val pinLength: PinLength, val useBiometrics: Boolean, val numberOfMaxUnlockAttempts: Int)

/** Any failure of a repository call, shown as the network-error dialog. */
object BCUiNetworkError
