/*
 * Shows one card cell whose card id arrives in the fragment arguments. onCreateView puts a loading
 * fragment from the provider repository into its container, and onViewCreated hands the id to
 * CardCellViewModel and binds its streams to the child containers. Each visibility stream switches
 * a container between VISIBLE and GONE. The matching data stream sets that container's content
 * description to a fixed label when a value is present and to an empty string on null.
 * Subscriptions share one CompositeDisposable, cleared with each view and disposed with the
 * fragment.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentCardCellBinding
import at.privatra.sdk.ui.features.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.rxjava3.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject

class CardCellFragment : BCUiBaseFragment(), KoinComponent {

    private val viewModel by viewModel<CardCellViewModel>()
    /**
     * Resolved lazily through Koin on first access, which happens in onCreateView.
     */
    private val providerRepository by inject<ProviderRepository>()
    private lateinit var disposables: CompositeDisposable

    private var binding: BcuiFragmentCardCellBinding by viewLifecycleLazy {
        BcuiFragmentCardCellBinding.bind(requireView())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BcuiFragmentCardCellBinding.inflate(inflater, container, false)

        val darkMode = context?.isDarkMode ?: false
        // The indicator contrasts with the theme: dark mode selects LIGHT, and a missing context
        // counts as not dark, giving DARK.
        val indicatorStyle = when {
            darkMode -> BCUiLoadingIndicatorStyle.LIGHT
            else -> BCUiLoadingIndicatorStyle.DARK
        }

        // A null provider is treated as a setup error and aborts view creation with an exception,
        // instead of showing a cell without a loading view.
        val loadingView = providerRepository.loadingViewProvider?.getLoadingView(indicatorStyle)
            ?: throw Exception("Loading view provider provider not set!")

        // Replace rather than add keeps at most one fragment in the loading container. The
        // transaction runs after this method has returned the view, and commitAllowingStateLoss
        // does not throw if state was already saved.
        if (!loadingView.isAdded) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.loadingContainerCardCell, loadingView)
                commitAllowingStateLoss()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Clearing keeps the container usable for the next view created by this same fragment
        // instance; disposing is left to onDestroy.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind data
        arguments?.let { bundle ->
            bindData(bundle, viewModel)
        }

        // When arguments are missing the view model is not initialized, but these streams are
        // still subscribed.
        disposables.add(viewModel.barcodeViewVisibility.subscribeMain {
            if (it) {
                binding.fragmentContainerBarcode.visibility = View.VISIBLE
            } else {
                binding.fragmentContainerBarcode.visibility = View.GONE
            }
        })

        // A non-null barcode model labels its container BARCODE_VIEW, and null resets the
        // description to empty. The card info and both overlay containers below follow the same
        // rule with their own labels.
        disposables.add(viewModel.barcodeViewModel.subscribeMain { barcodeUiData ->
            binding.fragmentContainerBarcode.contentDescription =
                if (barcodeUiData != null) "BARCODE_VIEW" else ""
        })

        disposables.add(viewModel.cardInfoViewVisibility.subscribeMain { shouldShow ->
            if (shouldShow) {
                binding.fragmentContainerCardInfo.visibility = View.VISIBLE
            } else {
                binding.fragmentContainerCardInfo.visibility = View.GONE
            }
        })

        disposables.add(viewModel.cardInfoViewModel.subscribeMain { cardInfoData ->
            binding.fragmentContainerCardInfo.contentDescription =
                if (cardInfoData != null) "CARD_INFO_VIEW" else ""
        })

        disposables.add(viewModel.cardOverlayViewVisibility.subscribeMain { shouldShow ->
            if (shouldShow) {
                binding.fragmentContainerCardOverlay.visibility = View.VISIBLE
            } else {
                binding.fragmentContainerCardOverlay.visibility = View.GONE
            }
        })

        disposables.add(viewModel.cardOverlayViewModel.subscribeMain { cardOverlayData ->
            binding.fragmentContainerCardOverlay.contentDescription =
                if (cardOverlayData != null) "CARD_OVERLAY_VIEW" else ""
        })

        disposables.add(viewModel.paymentOverlayViewVisibility.subscribeMain { shouldShow ->
            if (shouldShow) {
                binding.fragmentContainerPaymentOverlay.visibility = View.VISIBLE
            } else {
                binding.fragmentContainerPaymentOverlay.visibility = View.GONE
            }
        })

        disposables.add(viewModel.paymentOverlayViewModel.subscribeMain { paymentOverlayData ->
            binding.fragmentContainerPaymentOverlay.contentDescription =
                if (paymentOverlayData != null) "PAYMENT_OVERLAY_VIEW" else ""
        })

        // The waiting container has only a visibility stream and no content description binding.
        disposables.add(viewModel.waitingViewVisibility.subscribeMain { shouldShow ->
            if (shouldShow) {
                binding.fragmentContainerWaiting.visibility = View.VISIBLE
            } else {
                binding.fragmentContainerWaiting.visibility = View.GONE
            }
        })
    }

    companion object {
        /**
         * Requires EXTRA_CARD_ID, the key written by createInstance; a missing or null value
         * throws instead of initializing the view model.
         */
        private fun bindData(bundle: Bundle, viewModel: CardCellViewModel) = with(viewModel) {
            val cardId = bundle.getString("EXTRA_CARD_ID")
                ?: throw Exception("Card id not set!")
            initialize(cardId)
        }

        fun createInstance(cardId: String): CardCellFragment {
            val cardCellFragment = CardCellFragment()
            // The fragment framework keeps arguments across recreation, so the id reaches bindData
            // again after a configuration change; the capacity of 1 matches the single entry.
            val bundle = Bundle(1)
            bundle.putString("EXTRA_CARD_ID", cardId)
            cardCellFragment.arguments = bundle
            return cardCellFragment
        }
    }
}
