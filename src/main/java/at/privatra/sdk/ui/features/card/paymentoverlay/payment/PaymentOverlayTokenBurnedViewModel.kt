/*
 * Drives the payment overlay state shown after a token is burned, with a reload button and a
 * success icon. A click on next or on the button, or a 2 s timer, all end in onNext, which cancels
 * any pending timer and raises burnCounter by one. The subscription built on burnCounter runs
 * startTimeout for its first value, which arms a fresh timer, and for any later value sends the
 * amount reload that closes the overlay, as the success page does.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import java.util.Timer
import kotlin.concurrent.schedule

internal class PaymentOverlayTokenBurnedViewModel(
    context: Context,
    paymentModel: PaymentModel
) : PaymentOverlayPaymentViewModel(paymentModel) {

    private val notificationRepository: NotificationRepository by inject()

    override val backgroundColor = R.color.privatra_blue_ignore_mode

    private val burnCounter = BehaviorRelay.createDefault(0)
    private var timeoutTimer = Timer()

    init {
        buttonText.accept(context.getCustomString(R.string.bcui_paymentoverlay_successReloadButton))

        icon.accept(R.drawable.bcui_ic_success)

        disposables.add(
            onNextClicked
                .subscribeIO { onNext() }
        )

        disposables.add(
            burnCounter.distinctUntilChanged()
                .subscribeIO { if (it == 0) startTimeout() else bus.accept(BusEvent.AmountReloadEvent(0)) }
        )

        disposables.add(
            onButtonClicked
                .subscribeIO { onNext() }
        )
    }

    private fun onNext() {
        timeoutTimer.cancel()
        // A missing counter value counts as 0, so the first step stores 1.
        burnCounter.accept((burnCounter.value ?: 0) + 1)
    }

    private fun startTimeout() {
        // A cancelled java.util.Timer cannot schedule again, so each timeout needs a new instance;
        // its task then calls onNext on the timer's own thread.
        timeoutTimer.cancel()
        timeoutTimer = Timer()
        timeoutTimer.schedule(TIMEOUT_MS) { onNext() }
    }

    companion object {
        private const val TIMEOUT_MS = 2000L
    }
}
