/*
 * Shows a web view for value-added services, set up from two launch arguments and fed URLs by the
 * view model. createInstance stores the overlay options and the opened-from-main-VAS flag in the
 * arguments. onViewCreated copies those values into the view model, sets the user agent and
 * callback on the web view, and loads every URL that viewModel.location emits. onCreate passes the
 * view model's navigation requests to the navigation service before any view exists. A URL passed
 * to load while no view is bound is kept and loaded again once the view is created.
 */
package at.privatra.sdk.ui.features.vas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.databinding.BcuiFragmentVasWebviewBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiVasWebViewFragmentImpl : BCUiVasWebViewFragment(), KoinComponent {

    private val viewModel by viewModel<BCUiVasWebViewViewModel>()
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()

    private var _binding: BcuiFragmentVasWebviewBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds the last URL passed to load, even when that load failed, so onViewCreated can load it
     * again after the view is created.
     */
    private var lastUrl: String? = null

    companion object {

        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment {
            val fragment = BCUiVasWebViewFragmentImpl()
            // Bundle(2) sizes the bundle for exactly these two entries, and the key strings must
            // match the ones read back in onViewCreated.
            fragment.arguments = Bundle(2).apply {
                putString("EXTRA_OVERLAY_WEB_VIEW_OPTIONS", overlayWebViewOptions)
                putBoolean("EXTRA_OPENED_FROM_MAIN_VAS", openedFromMainVas)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
        // Done in onCreate rather than with the view, so navigation requests are wired once for
        // each fragment instance and not again each time the view is recreated.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.addAll(navigationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BcuiFragmentVasWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        viewDisposables.clear()
        _binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments, the view model keeps its current values; with arguments, getBoolean
        // gives false when the flag key is absent.
        arguments?.let {
            viewModel.overlayWebViewOptions = it.getString("EXTRA_OVERLAY_WEB_VIEW_OPTIONS")
            viewModel.openedFromMainVas = it.getBoolean("EXTRA_OPENED_FROM_MAIN_VAS")
        }

        binding.webView.userAgent = viewModel.getUserAgent()
        binding.webView.callback = viewModel.webViewCallback

        viewDisposables.add(viewModel.location
            .subscribeMain { url -> load(url) })

        // Overlay options are applied before lastUrl is loaded again, so a kept page loads with
        // them already set; null options leave the web view unchanged.
        viewModel.overlayWebViewOptions?.let { binding.webView.setOverlayWebViewOptions(it) }
        lastUrl?.let { load(it) }
    }

    override fun load(url: String) {
        // lastUrl is set before the attempt: if no view is bound, the !! in binding throws, the
        // exception is swallowed, and the URL waits for onViewCreated.
        lastUrl = url
        try {
            binding.webView.load(url)
        } catch (ignore: Exception) {
            // webView was not initialized yet or it was destroyed
        }
    }

    override fun navigateBack(): Boolean {
        return binding.webView.navigateBack()
    }

    override fun setCurrentCardId(cardId: String) {
        // Uses the same guard as load, but the card id is not kept, so a call made while no view
        // exists is lost.
        try {
            binding.webView.setCurrentCardId(cardId)
        } catch (ignore: Exception) {
        }
    }
}
