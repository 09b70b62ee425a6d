/*
 * A ConstraintLayout that renders one payment overlay page from whichever
 * PaymentOverlayPaymentViewModel is assigned. bindData subscribes the widgets to the view model
 * relays and routes clicks back into onNextClicked and onButtonClicked. It runs both when
 * viewModel is set and when the view is attached. All subscriptions gather in one
 * CompositeDisposable that is cleared on detach, and the view model is disposed at the same time.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import at.privatra.sdk.ui.databinding.BcuiViewPaymentOverlayPaymentBinding
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable

internal class PaymentOverlayPaymentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = DEFAULT_STYLE_ATTR
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each assignment runs bindData; subscriptions from earlier bindings stay in disposables until
     * the view is detached.
     */
    var viewModel: PaymentOverlayPaymentViewModel? = null
        set(value) {
            field = value

            bindData()
        }

    private val binding = BcuiViewPaymentOverlayPaymentBinding.inflate(LayoutInflater.from(context), this, true)

    private val disposables = CompositeDisposable()

    companion object {
        private const val DEFAULT_STYLE_ATTR = 0
    }

    /**
     * The bound relays are BehaviorRelays, which replay their latest value on subscribe, so button
     * text and icon set in a subclass init appear at bind time.
     */
    protected fun bindData() {
        viewModel?.let { viewModel ->
            viewModel.pageType.subscribeMain {
                when (it) {
                    PaymentOverlayPaymentViewModel.PageType.AMOUNT -> Unit
                    PaymentOverlayPaymentViewModel.PageType.RELOAD -> binding.reloadButton.isVisible = true
                    PaymentOverlayPaymentViewModel.PageType.CONFIRM -> binding.reloadButton.isVisible = false
                    PaymentOverlayPaymentViewModel.PageType.CONFIRMED -> Unit
                }
            }.also {
                disposables.add(it)
            }

            binding.root.setBackgroundColorRes(viewModel.backgroundColor)

            binding.amount.text = viewModel.amount

            binding.headerMessage.text = viewModel.headerMessage

            viewModel.message.subscribeMain {
                binding.messageText.text = it
            }.also {
                disposables.add(it)
            }

            viewModel.icon.subscribeMain {
                // 0 means no icon: the image is hidden rather than set to resource 0.
                if (it == 0) {
                    binding.icon.visibility = View.GONE
                } else {
                    binding.icon.visibility = View.VISIBLE
                    binding.icon.setImageResource(it)
                }
            }.also {
                disposables.add(it)
            }

            viewModel.buttonText.subscribeMain {
                binding.confirmButton.buttonText = it
                binding.reloadButton.buttonText = it
            }.also {
                disposables.add(it)
            }

            // The page background emits onNextClicked while both buttons emit onButtonClicked;
            // each subclass wires the two relays its own way.
            binding.root.setOnClickListener {
                viewModel.onNextClicked.accept(Unit)
            }

            binding.reloadButton.setOnClickListener {
                viewModel.onButtonClicked.accept(Unit)
            }

            // Only a completed mode-state click counts as a button press; mode state changes are
            // ignored.
            binding.confirmButton.onStateChangeListener = object : OnModeStateChangeListener {
                override fun onModeStateClickComplete() {
                    viewModel.onButtonClicked.accept(Unit)
                }

                override fun onModeStateChanged(modeState: ModeState, isFullOfMode: Boolean) = Unit
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        bindData()
    }

    override fun onDetachedFromWindow() {
        viewModel?.dispose()

        // clear rather than dispose keeps the CompositeDisposable usable if the view is attached
        // again and binds anew.
        disposables.clear()
        super.onDetachedFromWindow()
    }
}
