/*
 * Drives the confirm page for a merchant token payment. A counter relay decides whether the page
 * shows the CONFIRM state or passes a next event on, and each button click raises that counter by
 * one. With isConfirmed true the counter starts at 1, so onNextClicked fires from init without any
 * click.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import androidx.annotation.ColorRes
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay

internal class PaymentOverlayConfirmMerchantTokenViewModel(context: Context, paymentModel: PaymentModel, confirmMessage: String = context.getString(R.string.bcui_paymentoverlay_confirmButton), isConfirmed: Boolean = false) : PaymentOverlayPaymentViewModel(paymentModel) {

    override val backgroundColor: Int
        get() = backgroundColorRes

    @ColorRes
    private val backgroundColorRes: Int = R.color.privatra_blue_ignore_mode

    /**
     * 0 means the page still waits for confirmation; any higher value is forwarded to
     * onNextClicked.
     */
    private val nextCount = BehaviorRelay.createDefault(if (!isConfirmed) 0 else 1)

    init {
        buttonText.accept(confirmMessage)

        // Example: with isConfirmed false the values run 0, then 1, then 2. Value 0 sets CONFIRM,
        // and each later click emits onNextClicked once.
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
