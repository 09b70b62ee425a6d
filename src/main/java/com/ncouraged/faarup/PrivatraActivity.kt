/*
 * Hosts the SDK screens in one FragmentContainerView. The activity serves as its own navigation
 * handler, event listener and loading view provider, and passes itself to BCUiSdk.start before the
 * injected PinRepository can be read. show either clears the back stack and replaces the screen or
 * pushes onto it. The PIN lock stream picks the screen after unlocking, while navigation requests
 * and host events map to screens or SDK calls. onEvent switches to the UI thread before acting.
 */
package com.ncouraged.faarup

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.BCUiEventListener
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyFragment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnMachineFound
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductFragment
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.features.scan.BCUiScanFragment
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnBackPress
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventOnScan
import at.privatra.sdk.ui.features.scan.BCUiScanViewEventShowBtOverlay
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import at.privatra.sdk.ui.injection.BCUiSdk
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable

/**
 * Hosts the SDK's screens. Starts the SDK from the extras `sdkHost`, `appScheme` and `isSandbox`, shows the PIN
 * screen (setup on a new SDK, verify once registered) and, once unlocked, the payment screen (after the welcome
 * screen when the SDK was registered here). It turns the SDK's navigation requests and host events into screens.
 */
class PrivatraActivity : AppCompatActivity(), KoinComponent, BCUiNavigationHandler, BCUiEventListener,
    BCUiLoadingViewProvider {

    /**
     * Lazy: the first read happens in onCreate after BCUiSdk.start; an earlier read would throw
     * because no Koin application exists.
     */
    private val pinRepository: PinRepository by inject()
    private val disposables = CompositeDisposable()
    private lateinit var progress: ProgressBar
    /** Locked while the SDK was new (at start or after a reset): once unlocked, the welcome screen comes first. */
    private var welcomeNext = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the Koin application exists before any saved fragments
        // are recreated. Missing extras fall back to an empty string and false, which means
        // production. Each creation, including recreation, starts the SDK again.
        BCUiSdk.start(this, intent.getStringExtra("sdkHost") ?: "", intent.getStringExtra("appScheme") ?: "",
            intent.getBooleanExtra("isSandbox", false), this, this, this)
        super.onCreate(savedInstanceState)
        // Hidden until the SDK calls showProgress(true).
        progress = ProgressBar(this).apply { isVisible = false }
        setContentView(FrameLayout(this).apply {
            // The container id is the one that show and onBackPressed look up.
            addView(FragmentContainerView(context).apply { id = R.id.bcui_host_container })
            addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })
        // Only on first creation; after recreation the fragment manager restores the shown screens
        // itself.
        if (savedInstanceState == null) showPin(false)
        // For example, locking while sdkState is SDK_NEW sets welcomeNext, so the next unlock
        // shows the welcome screen and clears the flag; an unlock without that flag shows the
        // payment screen.
        disposables.add(pinRepository.isLocked.subscribeMain { locked ->
            if (locked) welcomeNext = pinRepository.sdkState == BCSdkState.SDK_NEW
            else {
                show(if (welcomeNext) BCUiWelcomeFragment.createInstance() else BCUiPaymentFragment.createInstance())
                welcomeNext = false
            }
        })
    }

    override fun onDestroy() {
        // Ends the lock subscription, so it cannot call show on a destroyed activity.
        disposables.dispose()
        super.onDestroy()
    }

    private fun showPin(changePin: Boolean) {
        // The repository's changingPin flag is set before the PIN screen is created.
        pinRepository.changingPin = changePin
        // Changing the PIN pushes the screen, so Back returns to the previous one; setup or verify
        // replaces every screen.
        show(BCUiPinFragment.createInstance(changePin, useBiometrics = true, showPinInfoButton = false), addToBackStack = changePin)
    }

    /** Shows [fragment]; without [addToBackStack] it replaces every screen shown before. */
    private fun show(fragment: Fragment, addToBackStack: Boolean = false) {
        // Pops every back stack entry; both the pop and the transaction below are queued and run
        // in order. commitAllowingStateLoss commits even after state is saved, at the risk of the
        // change being lost if the activity is restored.
        if (!addToBackStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().replace(R.id.bcui_host_container, fragment)
            .apply { if (addToBackStack) addToBackStack(null) }.commitAllowingStateLoss()
    }

    override fun navigate(request: NavigationRequest) {
        when (request) {
            NavigationRequest.Back -> onBackPressedDispatcher.onBackPressed()
            NavigationRequest.CloseDialog ->
                (supportFragmentManager.findFragmentByTag(BCUiDialogFragment.TAG) as? DialogFragment)?.dismiss()
            // Store clears the back stack, so Back cannot return to earlier screens.
            NavigationRequest.Store -> show(BCUiPaymentFragment.createInstance())
            // Scan, settings and web view screens are pushed, so Back returns to the screen below.
            NavigationRequest.Scan -> show(BCUiScanFragment.createInstance(), true)
            is NavigationRequest.Settings -> show(BCUiSettingsFragment.createInstance(request.cardMenu), true)
            is NavigationRequest.WebView -> show(BCUiWebViewFragment.createInstance().apply { load(request.url) }, true)
        }
    }

    /** The device back key steps back in the web page shown (web view screen, payment screen's VAS) first. */
    override fun onBackPressed() {
        val shown = supportFragmentManager.findFragmentById(R.id.bcui_host_container)
        // If the shown screen holds a child in footerContainer, as the payment screen does with
        // its VAS page, that child is checked; otherwise the shown screen itself is.
        val page = shown?.childFragmentManager?.findFragmentById(R.id.footerContainer) ?: shown
        // Normal back handling runs only when neither web view consumed the press by stepping back
        // in its own history.
        if ((page as? BCUiWebViewFragment)?.navigateBack() != true && (page as? BCUiVasWebViewFragment)?.navigateBack() != true) super.onBackPressed()
    }

    override fun showProgress(visible: Boolean) {
        // Touches the view directly; ProgressService posts its calls to the main thread first.
        progress.isVisible = visible
    }

    override fun onEvent(event: Any) = runOnUiThread {
        when (event) {
            is BCUiPaymentViewEventOnOpenPinView -> showPin(event.changePin && pinRepository.sdkState == BCSdkState.SDK_REGISTERED)
            BCUiPaymentViewEventOnSdkResetClicked -> {
                // After the reset, the PIN screen replaces every screen.
                pinRepository.reset()
                showPin(false)
            }
            // The onboarding page URL comes from the token manager's server and opens in the web
            // view screen.
            BCUiSettingsViewEventOnOnboardingClicked -> navigate(NavigationRequest.WebView(BCTokenManager.Instance.get().server.onboardingUrl))
            is BCUiScanViewEventOnBackPress -> navigate(NavigationRequest.Back)
            is BCUiScanViewEventShowBtOverlay -> show(BCUiBluebuyFragment.createInstance(null), true)
            is BCUiBluebuyViewEventOnMachineFound -> {
                // For example, a stack of scan then BlueBuy becomes scan then chooser, so Back
                // from the chooser returns to scan.
                supportFragmentManager.popBackStack() // the chooser takes BlueBuy's place
                show(ChooseProductFragment.createInstance(event.machine), true)
            }
            is BCUiScanViewEventOnScan -> window.decorView.post { // after the scan's tracking event
                // The token manager handles the scanned text, then Back leaves the scan screen.
                BCTokenManager.Instance.get().handleQrCode(event.text)
                navigate(NavigationRequest.Back)
            }
        }
    }

    /**
     * LIGHT style stores true under "light"; any other style stores false.
     */
    override fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment =
        LoadingFragment().apply { arguments = bundleOf("light" to (style == BCUiLoadingIndicatorStyle.LIGHT)) }
}

/** The host's loading indicator: light on dark screens, dark on light ones. */
class LoadingFragment : Fragment() {
    /**
     * The view is a bare ProgressBar with no layout of its own.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ProgressBar(inflater.context).apply {
            // requireArguments throws if the fragment was not created through getLoadingView;
            // "light" gives a white spinner, and anything else gives dark grey.
            indeterminateTintList = ColorStateList.valueOf(if (requireArguments().getBoolean("light")) Color.WHITE else Color.DKGRAY)
        }
}
