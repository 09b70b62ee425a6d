/*
 * Drives the plain confirm page. A counter relay starting at 0 shows the CONFIRM page type, and
 * each button click raises it by one, so every click emits onNextClicked.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import androidx.annotation.ColorRes
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmViewModel(context: Context, paymentModel: PaymentModel) : PaymentOverlayPaymentViewModel(paymentModel) {

    override val backgroundColor: Int
        get() = backgroundColorRes

    @ColorRes
    private val backgroundColorRes: Int = R.color.privatra_blue_ignore_mode

    private val nextCount = BehaviorRelay.createDefault(0)

    init {
        buttonText.accept(context.getString(R.string.bcui_paymentoverlay_confirmButton))

        // distinctUntilChanged only drops repeats of the same number. onNext always adds one, so
        // each click gives a new value (0 to 1 to 2) and forwards one event.
        disposables.add(nextCount.distinctUntilChanged()
            .subscribeIO { nextCount ->
                if (nextCount == 0) {
                    pageType.accept(PaymentOverlayPaymentViewModel.PageType.CONFIRM)
                } else {
                    onNextClicked.accept(Unit)
                }
            })

        disposables.add(onButtonClicked
            .subscribeIO {
                onNext()
            })
    }

    // Moves on to the next step
    private fun onNext() {
        nextCount.accept((nextCount.value ?: 0) + 1)
    }
}
