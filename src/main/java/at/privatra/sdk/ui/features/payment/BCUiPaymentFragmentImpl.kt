/*
 * Shows the payment screen by embedding a card fragment and, when the view model reports a VAS web
 * view, a VAS web view fragment in the footer. View model and notification streams drive the
 * visibility and alpha of the header, card, footer and custom web views. onCreate connects the
 * navigation and message services to the view model's request streams, and onDestroy disposes
 * them. View-bound subscriptions live in viewDisposables and end with each view. Screen capture is
 * blocked outside the test environment, and the window runs at maximum brightness while the
 * fragment is resumed.
 */
package at.privatra.sdk.ui.features.payment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentPaymentBinding
import at.privatra.sdk.ui.features.card.BCUiCardFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.booleanVisibility
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.resetBrightness
import at.privatra.sdk.ui.presentation.extensions.setBrightnessToMax
import at.privatra.sdk.ui.presentation.viewservices.locale.LocaleProvider
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Koin supplies the view model and services; the view services are built with this fragment as
 * their parameter.
 */
internal class BCUiPaymentFragmentImpl : BCUiPaymentFragment(), KoinComponent {

    // region fields

    private lateinit var disposables: CompositeDisposable
    /**
     * Created once per fragment but cleared in onDestroyView, not disposed, so it can still accept
     * subscriptions when the view is created again.
     */
    private val viewDisposables = CompositeDisposable()

    /**
     * Assigned in onCreateView from the inflated layout; the fallback initializer calls
     * requireView, so it only works once a view exists.
     */
    private var binding: BcuiFragmentPaymentBinding by viewLifecycleLazy {
        BcuiFragmentPaymentBinding.bind(requireView())
    }

    private val viewModel by viewModel<BCUiPaymentViewModel>()

    private val navigationService by inject<NavigationService> { parametersOf(this) }
    private val messageService by inject<MessageService> { parametersOf(this) }
    private val progressService by inject<ProgressService> { parametersOf(this) }
    private val localeProvider by inject<LocaleProvider> { parametersOf(this) }

    private val notificationRepository by inject<NotificationRepository>()

    private val providerRepository by inject<ProviderRepository>()

    private val settingsRepository by inject<SettingsRepository>()

    private lateinit var cardFragment: BCUiCardFragment

    private lateinit var vasWebViewFragment: BCUiVasWebViewFragment

    // endregion

    // region properties

    override var mode: BCUiNavigationHandler.Mode = BCUiNavigationHandler.Mode.OVERLAY

    // endregion

    // region Implementation of Fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // Recreated here because onDestroy disposes it, and a disposed composite immediately
        // disposes anything added to it later.
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        viewModel.progressService = progressService
        // The two services join the composite only after their subscriptions are set up, so
        // disposing it in onDestroy ends both request streams.
        disposables.addAll(navigationService, messageService)
        // FLAG_SECURE is set on the activity window, so screen capture stays blocked after this
        // fragment is gone unless onDestroy clears it.
        if (!viewModel.isTestEnvironment) requireActivity().window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // clear, unlike dispose, keeps the composite usable for the next view.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Screenshots are allowed if configured and not in test environment.
        val allowScreenshots = settingsRepository.config.appAllowsScreenshots &&
            !viewModel.isTestEnvironment
        // For example, appAllowsScreenshots true outside the test environment clears the flag; if
        // it is false, the window keeps the flag.
        if (allowScreenshots) requireActivity().window.clearFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )

        disposables.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the raised brightness applies only while the screen is in
        // front.
        activity?.window?.resetBrightness()
    }

    override fun onResume() {
        super.onResume()
        localeProvider.setLocale()
        activity?.window?.setBrightnessToMax()
    }

    @Suppress("ComplexMethod", "LongMethod")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.booleanVisibility(false)
        progressService.progressVisible.accept(true)
        // Keeps the view hidden behind the progress indicator for 250 ms, then reverses both.
        Handler(Looper.getMainLooper()).postDelayed({
            progressService.progressVisible.accept(false)
            view.booleanVisibility(true)
        }, 250L)

        viewDisposables.add(viewModel.showCardHeader.subscribeMain { show ->
            binding.cardHeaderContainer.booleanVisibility(show)
        })
        // A new card fragment replaces the container's content on every view creation;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        cardFragment = BCUiCardFragment.createInstance()
        childFragmentManager.beginTransaction()
            .replace(
                R.id.cardContainer,
                cardFragment
            )
            .commitAllowingStateLoss()
        viewDisposables.add(viewModel.showCardContainer.subscribeMain { show ->
            binding.cardContainer.booleanVisibility(show)
        })

        if (viewModel.hasVasWebView) {
            vasWebViewFragment = BCUiVasWebViewFragment.createInstance(null, true)
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.footerContainer,
                    vasWebViewFragment
                )
                .commitAllowingStateLoss()

            // skip(1) drops the first card id, so the swipe-up hint appears only for later card
            // changes.
            viewDisposables.add(viewModel.currentCardId
                .skip(1)
                .subscribeMain { binding.swipeUpHint.booleanVisibility(true) })

            // A card view event hides both the preview and the hint, while a pin view event brings
            // the hint back.
            viewDisposables.add(notificationRepository.cardViewEvent
                .subscribeMain { _ ->
                    binding.headerPreview.booleanVisibility(false)
                    binding.swipeUpHint.booleanVisibility(false)
                })

            // Runs once per view creation, and only when a VAS web view is shown.
            launchProviderUpdate()

            // Clears focus inside the footer web view, which can otherwise keep input focus while
            // a card is being viewed.
            viewDisposables.add(notificationRepository.cardViewEvent
                .subscribeMain { _ -> binding.footerContainer.findFocus()?.clearFocus() })

            // The header preview is shown only while the VAS web view reports no error.
            viewDisposables.add(viewModel.isVasWebViewError
                .subscribeMain { binding.headerPreview.booleanVisibility(!it) })

            viewDisposables.add(notificationRepository.pinViewEvent
                .subscribeMain { binding.swipeUpHint.booleanVisibility(true) })
        }
        viewDisposables.add(viewModel.showFooterContainer.subscribeMain { show ->
            binding.footerContainer.booleanVisibility(show)
        })

        viewDisposables.add(viewModel.showCustomHeader.subscribeMain { show ->
            binding.customHeaderViewPager.booleanVisibility(show)
        })
        // A maximized custom header maps to alpha 0: for example, true becomes 0f, and
        // fadeVasWebView then fades the footer out unless its guard blocks it.
        viewDisposables.add(
            viewModel.maximizeCustomHeader
                .map { maximize -> if (maximize) 0f else 1f }
                .subscribeMain { alpha -> fadeVasWebView(alpha) })

        // Sets the alpha directly without animation, so the custom footer stays in the layout and
        // its JavaScript calls still reach it.
        viewDisposables.add(
            viewModel.showCustomFooter
                .map { show -> if (show) 1f else 0f }
                .subscribeMain { alpha -> binding.customFooterWebView.alpha = alpha })

        viewDisposables.add(notificationRepository.cardViewEvent
            .subscribeMain { binding.customFooterWebView.evaluateJavascript("""hideHeaderInput()""") { } })
        // Every event maps to true, so distinctUntilChanged passes only the first one;
        // showHeaderInput runs once per subscription, while hideHeaderInput runs on every event.
        viewDisposables.add(notificationRepository.cardViewEvent
            .map { true }
            .distinctUntilChanged()
            .subscribeMain { binding.customFooterWebView.evaluateJavascript("""showHeaderInput()""") { } })

        // A config option, read once per view creation.
        if (settingsRepository.config.enableTransparentBackground) binding.paymentRootContainer.setBackgroundColor(
            Color.TRANSPARENT
        )
    }

    // endregion

    // region private

    // Fades the footer only while it is shown without a custom footer.
    private fun fadeVasWebView(alpha: Float) {
        // If either relay has no value yet, .value is null and the comparison fails, so no
        // animation runs.
        if (viewModel.showFooterContainer.value == true && viewModel.showCustomFooter.value == false) {
            binding.footerContainer.animate()
                .alpha(alpha)
                .setDuration(250L)
                .setInterpolator(AccelerateInterpolator())
                .start()
        }
    }

    private fun launchProviderUpdate() {
        // A fresh scope on the main dispatcher runs the suspend refresh without blocking view
        // setup.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            providerRepository.refresh()
        }
    }

    // endregion

    companion object {
        /**
         * Returns the abstract type, so callers depend only on BCUiPaymentFragment.
         */
        fun createInstance(): BCUiPaymentFragment = BCUiPaymentFragmentImpl()
    }
}
