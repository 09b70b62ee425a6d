/*
 * Drives the success page. With the counter at 0 it waits for the first wallet update
 * notification, then shows a success message with the balance and starts a two second timer. When
 * the timer runs out, the counter rises and emits onNextClicked; that handler sleeps 500 ms and
 * posts an AmountReloadEvent. With isConfirmed true the counter starts at 1, so the reload path
 * runs from init without waiting. The button resets the counter to 0 to wait again.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import androidx.annotation.ColorRes
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.Disposables
import java.util.Timer
import kotlin.concurrent.schedule

internal class PaymentOverlaySuccessViewModel(context: Context, paymentModel: PaymentModel, isConfirmed: Boolean = false) : PaymentOverlayPaymentViewModel(paymentModel) {

    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor: Int
        get() = backgroundColorRes

    @ColorRes
    private val backgroundColorRes: Int = R.color.privatra_light_green

    private val nextCount = BehaviorRelay.createDefault(if (!isConfirmed) 0 else 1)

    private var timeoutTimer: Timer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReloadButton))
        icon.accept(R.drawable.bcui_ic_success)


        disposables.add(onNextClicked
            .subscribeIO {
                // Blocks the subscribing thread for half a second before the reload event is
                // posted.
                Thread.sleep(500)

                bus.accept(BusEvent.AmountReloadEvent(0))
            })

        disposables.add(nextCount.distinctUntilChanged()
            .subscribeIO { nextCount ->

                if (nextCount == 0) {
                    disposables.add(notificationRepository.walletUpdatedNotification.take(1).subscribe {
                        // getBalance may return null; then the message falls back to the amount of
                        // the original payment model.
                        val updatedPaymentModel = notificationRepository.getBalance(paymentModel)

                        // The timer starts before the message is posted, so the two second
                        // countdown begins with the notification, not with the message update.
                        startTimeout()

                        if (updatedPaymentModel != null) {
                            message.accept(context.getCustomString(R.string.bcui_paymentoverlay_successMessage, formatAmount(updatedPaymentModel.currency, updatedPaymentModel.amount)))
                        } else {
                            message.accept(context.getCustomString(R.string.bcui_paymentoverlay_successMessage, formatAmount(paymentModel.currency, paymentModel.amount)))
                        }
                    })

                } else {
                    onNextClicked.accept(Unit)
                }
            })

        // Disposing the view model cancels the timer, so its thread ends.
        disposables.add(Disposables.fromAction { timeoutTimer.cancel() })

        disposables.add(onButtonClicked
            .subscribeIO {
                nextCount.accept(0)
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
        timeoutTimer.schedule(2000L) {
            onNext()
        }
    }

    companion object
}
