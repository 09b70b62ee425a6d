/*
 * Drives PIN verification: each complete pin is posted as a pin-entered event. The pad is not
 * emptied here but each time the repository emits a failed-unlock count. Each count resets the
 * pad, shakes it after failures, and picks the title and its color.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

internal class PinVerifyViewModel(
    private val config: PinViewConfig,
    showBackPressed: Boolean,
) : PinViewModel(showBackPressed), KoinComponent {

    override var numberPadViewModel: NumberPadViewModel = NumberPadViewModel(config.pinLength, config.useBiometrics)
    private val pinRepository: PinRepository by inject()
    private val notificationRepository: NotificationRepository by inject()

    init {
        buttonVisibility.accept(false)
        buttonTextButtonVisibility.accept(true)
        buttonShowPinInfoVisibility.accept(false)

        // pin verification: button with text for a forgotten pin
        disposables.add(buttonAction.subscribeIO {
            notificationRepository.post(BCUiPinViewEventOnForgotPin)
        })

        buttonText.accept(R.string.bcui_numberpad_forgotPin)

        // Fires once per completed pin; further digits are refused while the pad is full, so the
        // next entry waits for the reset in update.
        disposables.add(numberPadViewModel.pinValid.distinctUntilChanged().filter { it }.subscribeIO {
            notificationRepository.post(BCUiPinViewEventOnPinEntered(numberPadViewModel.pin.value!!))
        })

        disposables.add(pinRepository.numberOfFailedUnlocks.subscribeMain { numberOfFailedUnlocks: Int ->
            update(numberOfFailedUnlocks)
        })
    }

    private fun update(numberOfFailedUnlocks: Int) {
        numberPadViewModel.reset.accept(config.pinLength.length)
        if (numberOfFailedUnlocks > 0) {
            numberPadViewModel.shake.accept(Unit)
        }
        titleColor.accept(if (numberOfFailedUnlocks == 0) R.color.privatra_blue else R.color.privatra_light_red)
        // Branches are checked in order. With 5 allowed attempts, 0 failures show the verify
        // title, 4 the last-try text, 3 the second-last-try text, and 1 or 2 the plain wrong-pin
        // text. With 1 allowed attempt, the 0 branch wins over the last-try one.
        title.accept(
            when (numberOfFailedUnlocks) {
                0 -> R.string.bcui_pinview_verifyPin
                config.numberOfMaxUnlockAttempts - 1 -> R.string.bcui_pinview_error_wrongPinLastTry
                config.numberOfMaxUnlockAttempts - 2 -> R.string.bcui_pinview_error_wrongPinSecondLastTry
                else -> R.string.bcui_pinview_error_wrongPin
            }
        )
    }
}
