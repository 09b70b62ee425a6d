/*
 * Drives the error page: it shows the reload button text and the error icon, then waits for the
 * first payment notification. After that it moves on by itself two seconds later, or at once on a
 * click. Both paths reach onNext, which stops the timer and raises the counter. Any value above 0
 * posts a PaymentReloadEvent for the same payment model.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import androidx.annotation.ColorRes
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.Disposables
import java.util.Timer
import kotlin.concurrent.schedule

internal class PaymentOverlayErrorViewModel(context: Context, paymentModel: PaymentModel, isRetry: Boolean = false, isReload: Boolean = false) : PaymentOverlayPaymentViewModel(paymentModel) {

    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor: Int
        get() = backgroundColorRes

    @ColorRes
    private val backgroundColorRes: Int = R.color.privatra_light_red

    private val nextCount = BehaviorRelay.createDefault(0)

    /**
     * startTimeout replaces this timer because a cancelled java.util.Timer throws when asked to
     * schedule a new task.
     */
    private var timeoutTimer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_errorReloadButton))
        icon.accept(R.drawable.bcui_ic_error)

        disposables.add(onNextClicked
            .subscribeIO {
                onNext()
            })

        disposables.add(nextCount.distinctUntilChanged()
            .subscribeIO { nextCount ->
                if (nextCount == 0) {
                    // take(1) reacts only to the first notification. The inner subscription joins
                    // disposables, so disposing the view model ends it too.
                    disposables.add(notificationRepository.paymentNotification.take(1).subscribe {
                        startTimeout()
                    })
                } else {
                    // Reload the current payment model
                    bus.accept(BusEvent.PaymentReloadEvent(paymentModel, 0, 0))
                }
            })

        // Disposing the view model cancels the timer, so its thread ends.
        disposables.add(Disposables.fromAction { timeoutTimer.cancel() })

        disposables.add(onButtonClicked
            .subscribeIO {
                onNextClicked.accept(Unit)
            })
    }

    // Stops the timeout and moves on to the next step
    private fun onNext() {
        timeoutTimer.cancel()
        nextCount.accept((nextCount.value ?: 0) + 1)
    }

    private fun startTimeout() {
        timeoutTimer.cancel()
        timeoutTimer = Timer()
        // Runs on the Timer's own thread after 2000 ms. onNext cancels the timer and raises the
        // counter from 0 to 1, which posts the reload event.
        timeoutTimer.schedule(2000L) {
            onNext()
        }
    }

    companion object
}
