/*
 * Drives the page shown after a merchant token was revoked. With the counter at 0 it waits for the
 * first payment notification and then starts a two second timer. When the timer runs out, the
 * counter rises and emits onNextClicked, which posts StartMerchantTokenEvent; a tap on the page
 * emits onNextClicked directly. The button instead sets the counter back to 0, and a new wait and
 * timer begin only if the counter was above 0.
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

internal class PaymentOverlayMerchantTokenRevokedViewModel(context: Context, paymentModel: PaymentModel) : PaymentOverlayPaymentViewModel(paymentModel) {

    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor: Int
        get() = backgroundColorRes

    @ColorRes
    private val backgroundColorRes: Int = R.color.privatra_light_red

    private val nextCount = BehaviorRelay.createDefault(0)

    private var timeoutTimer: Timer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_merchantTokenRequest_revokedReloadButton))
        icon.accept(R.drawable.bcui_ic_error)

        disposables.add(onNextClicked
            .subscribeIO {
                bus.accept(BusEvent.StartMerchantTokenEvent)
            })

        disposables.add(nextCount.distinctUntilChanged()
            .subscribeIO { nextCount ->
                if (nextCount == 0) {
                    disposables.add(notificationRepository.paymentNotification.take(1).subscribe {
                        startTimeout()
                    })
                } else {
                    onNextClicked.accept(Unit)
                }
            })

        // Disposing the view model cancels the timer, so its thread ends.
        disposables.add(Disposables.fromAction { timeoutTimer.cancel() })

        disposables.add(onButtonClicked
            .subscribeIO {
                // Example: after the timer fired the counter is 1, so a click sets 0, which
                // differs and starts a new wait. A click while the counter is already 0 is dropped
                // by distinctUntilChanged.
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
