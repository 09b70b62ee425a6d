package at.privatra.sdk.ui.features.pin

sealed class BCUiPinViewEvent

object BCUiPinViewEventOnBiometrics : BCUiPinViewEvent()

object BCUiPinViewEventOnShowPinInfo : BCUiPinViewEvent()

object BCUiPinViewEventOnForgotPin : BCUiPinViewEvent()

class BCUiPinViewEventOnPinSet(val pin: ByteArray) : BCUiPinViewEvent()

class BCUiPinViewEventOnPinEntered(val pin: ByteArray) : BCUiPinViewEvent()
