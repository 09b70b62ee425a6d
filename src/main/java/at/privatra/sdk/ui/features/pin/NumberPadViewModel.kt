/*
 * Gathers PIN digits as character codes and republishes them after every change. The pin relay
 * gets a new array each time, and pinValid turns true only when the list reaches pinLength. A
 * reset event sets the dot count and empties the list. Button clicks feed add, clear or the
 * biometrics notification, and NumberPad draws the dots from the relays and numberOfFilledDots.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Pin4
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.disposables.CompositeDisposable

import java.util.LinkedList

/**
 * This class represents the model for the number pad screen.
 */
internal class NumberPadViewModel(
    private var pinLength: PinLength = Pin4,
    useBiometrics: Boolean = false,
) : KoinComponent {

    private val disposables = CompositeDisposable()

    private val notificationRepository: NotificationRepository by inject()

    /**
     * Gathers the digits of the entered pin
     */
    private val pinBytes = LinkedList<Byte>()

    /**
     * This is relevant for
     * 1) pin setup (contains the entered pin)
     * 2) unlocking (contains the entered pin)
     */
    val pin: BehaviorRelay<ByteArray> = BehaviorRelay.createDefault("".toByteArray())

    /**
     * Flag, if the current pin is valid
     */
    val pinValid: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /**
     * Number of dots for dot's view, which indicates the progress of entering the pin
     */
    val numberOfDots: BehaviorRelay<Int> = BehaviorRelay.createDefault(Pin4.length)

    /**
     * Carries a new dot count; handling it also empties the digits, which is how the setup and
     * verify models restart the pad.
     */
    val reset = PublishRelay.create<Int>()
    /**
     * Carries no payload; NumberPad answers it with a sideways shake of the dots.
     */
    val shake = PublishRelay.create<Unit>()

    // model for buttons
    val button0 = CircleButtonModel("0", R.color.privatra_blue, onButtonClicked = { add("0") })
    val button1 = CircleButtonModel("1", R.color.privatra_blue, onButtonClicked = { add("1") })
    val button2 = CircleButtonModel("2", R.color.privatra_blue, onButtonClicked = { add("2") })
    val button3 = CircleButtonModel("3", R.color.privatra_blue, onButtonClicked = { add("3") })
    val button4 = CircleButtonModel("4", R.color.privatra_blue, onButtonClicked = { add("4") })
    val button5 = CircleButtonModel("5", R.color.privatra_blue, onButtonClicked = { add("5") })
    val button6 = CircleButtonModel("6", R.color.privatra_blue, onButtonClicked = { add("6") })
    val button7 = CircleButtonModel("7", R.color.privatra_blue, onButtonClicked = { add("7") })
    val button8 = CircleButtonModel("8", R.color.privatra_blue, onButtonClicked = { add("8") })
    val button9 = CircleButtonModel("9", R.color.privatra_blue, onButtonClicked = { add("9") })
    val buttonClear = CircleButtonModel(null, R.color.privatra_blue, iconRes = R.drawable.bcui_ic_delete, onButtonClicked = { clear() })
    val buttonBiometrics = CircleButtonModel(null, R.color.privatra_blue, iconRes = R.drawable.bcui_ic_biometrics, onButtonClicked = { biometrics() })

    val numberOfFilledDots: Int get() = pinBytes.size

    init {
        // The biometrics button is hidden unless the constructor asked for biometrics.
        buttonBiometrics.isHidden.accept(!useBiometrics)
        disposables.add(pin.filter { it.isEmpty() }.subscribeIO { pinValid.accept(false) })

        // Only the dot count follows the given length; add and publishPin keep comparing against
        // the constructor's pinLength.
        disposables.add(reset.subscribeIO { length ->
            numberOfDots.accept(length)
            pinBytes.clear()
            publishPin()
        })
    }

    fun publishPin() {
        // toByteArray builds a new array each time, so a pin held by a subscriber does not change
        // afterwards.
        pin.accept(pinBytes.toByteArray())
        // With a length of 4, three digits give false and the fourth gives true; a clear after
        // that turns it false again.
        pinValid.accept(pinBytes.size == pinLength.length)
    }

    private fun clear() {
        // Deleting from an empty pin does nothing and publishes nothing.
        if (pinBytes.size > 0) {
            pinBytes.removeLast()
            publishPin()
        }
    }

    // Stores the character code of the digit
    private fun add(digit: String) {
        // Presses beyond pinLength are ignored, so the pin never grows past the valid length.
        if (pinBytes.size < pinLength.length) {
            // The first byte of the digit string is its character code, so "7" is stored as 55,
            // not 7.
            pinBytes.addLast(digit.toByteArray().first())
            publishPin()
        }
    }

    private fun biometrics() {
        notificationRepository.post(BCUiPinViewEventOnBiometrics)
    }

    fun dispose() {
        disposables.dispose()
    }
}
