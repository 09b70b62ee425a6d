/*
 * Runs PIN setup on a NumberPadViewModel. Each complete pin either finishes setup or, unless
 * skipConfirm is set, is stored and must be typed again in CONFIRM mode. A matching repeat posts
 * the pin-set event. A mismatch drops the stored pin and switches to ERROR, which turns the title
 * red.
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

internal class PinSetupViewModel(
    private val skipConfirm: Boolean,
    showBackPressed: Boolean
) : PinViewModel(showBackPressed), KoinComponent {

    private var lastPin: ByteArray? = null
    private val modeSubject = BehaviorRelay.createDefault(Mode.SETUP)
    override val numberPadViewModel = NumberPadViewModel(Pin4)
    private val pinSubject = BehaviorRelay.createDefault<PinLength>(Pin4)
    private val notificationRepository: NotificationRepository by inject()

    private val currentPinLength: Int
        get() = (pinSubject.value ?: Pin4).length

    init {
        buttonTextButtonVisibility.accept(false)
        // mode changes
        disposables.add(modeSubject.distinctUntilChanged().subscribeIO { mode ->
            titleColor.accept(if (mode == Mode.ERROR) R.color.privatra_light_red else R.color.privatra_blue)
        })

        // pin length changes
        disposables.add(pinSubject.distinctUntilChanged().subscribeIO { pinLength ->
            numberPadViewModel.reset.accept(pinLength.length)
        })

        // Drops any pin waiting for confirmation and starts again from SETUP with an empty pad.
        disposables.add(buttonAction.subscribeIO {
            lastPin = null
            modeSubject.accept(Mode.SETUP)
            numberPadViewModel.reset.accept(currentPinLength)
        })

        disposables.add(buttonShowPinInfoAction.subscribeIO {
            notificationRepository.post(BCUiPinViewEventOnShowPinInfo)
        })

        // pin setup logic, once a complete pin was entered
        disposables.add(numberPadViewModel.pinValid.distinctUntilChanged().filter { it }.subscribeIO {
            // The relay already holds the complete pin here, because publishPin updates pin before
            // pinValid.
            val enteredPin = numberPadViewModel.pin.value!!
            when (modeSubject.value) {
                Mode.CONFIRM -> if (enteredPin.contentEquals(lastPin)) {
                    notificationRepository.post(BCUiPinViewEventOnPinSet(enteredPin))
                } else {
                    lastPin = null
                    modeSubject.accept(Mode.ERROR)
                }
                else -> if (skipConfirm) {
                    notificationRepository.post(BCUiPinViewEventOnPinSet(enteredPin))
                } else {
                    lastPin = enteredPin
                    modeSubject.accept(Mode.CONFIRM)
                }
            }
            // Emptying the pad turns pinValid false again, which lets distinctUntilChanged pass
            // the next complete pin; without it the full pad would refuse further digits.
            numberPadViewModel.reset.accept(currentPinLength)
        })
    }

    enum class Mode {
        SETUP, CONFIRM, ERROR
    }
}
