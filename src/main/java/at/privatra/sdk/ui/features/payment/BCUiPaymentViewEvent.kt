package at.privatra.sdk.ui.features.payment

/** Asks the host for the PIN screen; [changePin] opens it for a PIN change. */
class BCUiPaymentViewEventOnOpenPinView(val changePin: Boolean)

object BCUiPaymentViewEventOnSdkResetClicked
