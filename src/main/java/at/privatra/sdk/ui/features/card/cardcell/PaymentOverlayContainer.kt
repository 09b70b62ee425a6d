/*
 * Shows the current payment page of the enclosing card cell. When attached, it finds the
 * CardCellFragment above it, takes that fragment's CardCellViewModel and rebuilds its content for
 * every payment state; detaching ends that subscription. Each rebuild creates a new page model and
 * forwards its bus events to the cell model. On confirm pages it also forwards next clicks as the
 * confirmation.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.findFragment
import at.privatra.sdk.ui.business.card.CardState
import at.privatra.sdk.ui.business.card.PaymentPage
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmMerchantTokenViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayErrorViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayMerchantTokenRevokedViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayPaymentView
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlaySuccessViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayTokenBurnedViewModel
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The cell's payment overlay area: the page for the card's payment; the page's requests go to the cell's model. */
internal class PaymentOverlayContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var disposable: Disposable? = null
    private val pageDisposables = CompositeDisposable()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The lookup happens on attach, since findFragment needs the view to sit inside a
        // fragment's view tree.
        val viewModel = findFragment<CardCellFragment>().getViewModel<CardCellViewModel>()
        disposable = viewModel.paymentOverlayState subscribeMain { show(viewModel, it) }
    }

    override fun onDetachedFromWindow() {
        disposable?.dispose()
        // clear rather than dispose keeps the composite usable, so a later attach can add page
        // subscriptions again.
        pageDisposables.clear()
        super.onDetachedFromWindow()
    }

    private fun show(viewModel: CardCellViewModel, state: CardState) {
        // Old page subscriptions and views go first, so a state without payment or page leaves the
        // area empty and no old page keeps talking to the model.
        pageDisposables.clear()
        removeAllViews()
        val payment = state.payment ?: return
        // The when covers all six PaymentPage values; for example, SUCCESS builds a success model
        // that gets only the bus subscription below.
        val page = when (state.page ?: return) {
            PaymentPage.CONFIRM -> PaymentOverlayConfirmViewModel(context, payment)
            PaymentPage.CONFIRM_MERCHANT_TOKEN -> PaymentOverlayConfirmMerchantTokenViewModel(context, payment)
            PaymentPage.ERROR -> PaymentOverlayErrorViewModel(context, payment)
            PaymentPage.TOKEN_REVOKED -> PaymentOverlayMerchantTokenRevokedViewModel(context, payment)
            PaymentPage.SUCCESS -> PaymentOverlaySuccessViewModel(context, payment)
            PaymentPage.TOKEN_BURNED -> PaymentOverlayTokenBurnedViewModel(context, payment)
        }
        pageDisposables.add(page.bus.subscribe(viewModel::onPaymentOverlayEvent))
        // On a confirm page "next" is the user's confirmation.
        if (state.page == PaymentPage.CONFIRM || state.page == PaymentPage.CONFIRM_MERCHANT_TOKEN) {
            pageDisposables.add(page.onNextClicked.subscribe { viewModel.onConfirmed() })
        }
        // The view gets its page model through the viewModel property right after construction.
        addView(PaymentOverlayPaymentView(context).apply { this.viewModel = page })
    }
}
