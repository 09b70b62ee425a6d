/*
 * Hosts a general web view whose URLs arrive only through load, unlike the VAS variant, which has
 * no launch arguments. onCreate passes the view model's navigation requests to the navigation
 * service once for each instance. Each time the view is created, it subscribes the web view to
 * events from the notification repository, sets the user agent and callback, and loads again the
 * last URL requested while no view existed.
 */
package at.privatra.sdk.ui.features.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentWebviewBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiWebViewFragmentImpl : BCUiWebViewFragment(), KoinComponent {

    private val viewModel by viewModel<BCUiWebViewViewModel>()
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val notificationRepository: NotificationRepository by inject()

    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()
    private var _binding: BcuiFragmentWebviewBinding? = null
    private val binding get() = _binding!!
    private var lastUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.addAll(navigationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BcuiFragmentWebviewBinding.inflate(inflater, container, false)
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

        // Each event from getWebViewEvent is passed to the web view. The subscription is made each
        // time the view is created, and viewDisposables holds it until onDestroyView.
        viewDisposables.add(notificationRepository.getWebViewEvent()
            .subscribeMain {
                binding.webView.handleEvent(it)
            })

        binding.webView.userAgent = viewModel.getUserAgent()
        binding.webView.callback = viewModel.webViewCallback

        // Loads the URL again if load was called before this view existed; the catch in load
        // absorbed that earlier failure.
        lastUrl?.let { load(it) }
    }

    override fun load(url: String) {
        // Recorded before the try, so a failed load because binding is null still leaves the URL
        // for onViewCreated.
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

    companion object {
        /**
         * Takes no arguments, because all configuration comes from the injected view model and
         * repository.
         */
        fun createInstance(): BCUiWebViewFragment = BCUiWebViewFragmentImpl()
    }
}
