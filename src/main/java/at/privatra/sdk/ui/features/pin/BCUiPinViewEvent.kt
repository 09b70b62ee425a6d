/*
 * Events a PIN screen posts on the bus; PINs travel as byte arrays.
 */
package at.privatra.sdk.ui.features.pin

object BCUiPinViewEventOnBiometrics

object BCUiPinViewEventOnShowPinInfo

object BCUiPinViewEventOnForgotPin

class BCUiPinViewEventOnPinSet(val pin: ByteArray)

class BCUiPinViewEventOnPinEntered(val pin: ByteArray)
