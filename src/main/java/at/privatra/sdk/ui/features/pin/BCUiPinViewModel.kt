/*
 * Decides which PIN screen to show and handles entered PINs. initialize chooses a setup model or a
 * verify model from the SDK state and the change-PIN flag, then pushes it into the pinViewModel
 * relay. A subscription made in init attaches callbacks to each pushed model, so entered PINs and
 * biometric requests reach the repository inside viewModelScope coroutines. Each failure goes
 * through handleError, which raises an error dialog whose dismissal shows the view again. The
 * hosting fragment subscribes to the exposed navigation and message streams, and onCleared
 * disposes the Rx subscriptions.
 */
package at.privatra.sdk.ui.features.pin

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiEnvironment
import at.privatra.sdk.ui.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference

/**
 * Handles the BCUiPin logic: shows the PIN setup while the SDK is new, and the PIN verification when the SDK
 * is registered or when the PIN is to be changed.
 */
internal class BCUiPinViewModel(
        private val application: Application,
        private val pinRepository: PinRepository,
        private val notificationRepository: NotificationRepository,
        private val cardRepository: CardRepository,
        private val userRepository: UserRepository,
        private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Holds only the subscriptions made in init.
     */
    private val disposables = CompositeDisposable()
    /**
     * The mutable sources stay private and only the ViewRequest type is exposed, so only this
     * class can raise requests.
     */
    private val navigationRequestSource = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequestSource
    private val messageRequestSource = ViewRequestImpl<MessageRequest>()
    val messageRequest: ViewRequest<MessageRequest> = messageRequestSource
    /**
     * BehaviorRelay replays the latest model to a new subscriber, so a recreated view shows the
     * current screen again; it has no initial value, so nothing appears until initialize or a
     * reset emits.
     */
    val pinViewModel: BehaviorRelay<PinViewModel> = BehaviorRelay.create()
    /**
     * Both start as true and stay true until initialize runs.
     */
    val visibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    val settingsVisible: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)

    private var pinBytes: ByteArray? = null
    private var changePin: Boolean = false
    private var useBiometrics: Boolean = false
    private var showPinInfoButton: Boolean = false

    /**
     * A weak reference, so this view model, which can outlive the activity, does not keep it
     * alive; once the activity is collected, biometric unlock does nothing.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    var progressService: ProgressService? = null

    /**
     * Computed once at construction; every environment except PRODUCTION shows the hint.
     */
    val environmentHintVisible =
            settingsRepository.getConfig().sdkEnvironment != BCUiEnvironment.PRODUCTION

    /**
     * A getter, so each read builds a new model from the current showPinInfoButton and config; a
     * read before initialize sees false.
     */
    private val pinSetupViewModel: PinSetupViewModel
        get() = PinSetupViewModel(showPinInfoButton, settingsRepository.getConfig().enableTransparentBackground)

    init {
        // the WebView may not resume
        notificationRepository.post(BCUiWebViewEventOnAllowResume(false))

        // Subscribed before initialize can push anything, so every model gets its callbacks; a
        // setup model gets only onPinEntered, while a verify model also gets the biometrics
        // callback.
        disposables.add(
                pinViewModel.subscribeIO { model ->
                    when (model) {
                        is PinSetupViewModel -> model.onPinEntered = ::setup
                        is PinVerifyViewModel -> {
                            model.onPinEntered = ::unlock
                            model.onBiometricsRequested = ::unlockWithBiometrics
                        }
                    }
                }
        )

        // Every pinViewEvent opens the settings, whichever screen is showing.
        disposables.add(
                notificationRepository.pinViewEvent.subscribeIO { openSettings() }
        )

        // After a reset the screen goes back to setup, even when changePin is set.
        disposables.add(
                pinRepository.didReset.subscribeIO { pinViewModel.accept(pinSetupViewModel) }
        )
    }

    fun initialize(
            changePin: Boolean = false,
            useBiometrics: Boolean = false,
            showPinInfoButton: Boolean = false,
            activity: FragmentActivity
    ) {
        // Hides the whole screen when PIN verification is disabled for the user.
        visibility.accept(userRepository.pinVerificationEnabled)
        // blockingFirst blocks the calling thread until isLocked emits. For example, locked with
        // changePin false shows settings, and changePin true always hides them.
        val isLocked = pinRepository.isLocked.blockingFirst() && !changePin
        settingsVisible.accept(isLocked)
        this.changePin = changePin
        this.useBiometrics = useBiometrics
        this.showPinInfoButton = showPinInfoButton
        this.activityRef = WeakReference(activity)
        if (changePin) {
            // Changing a PIN starts by verifying the current one, which needs a registered SDK;
            // the exception is thrown into the fragment's onViewCreated.
            if (pinRepository.sdkState != BCSdkState.SDK_REGISTERED) {
                throw IllegalStateException("SdkState must be SDK_REGISTERED, otherwise the pin cannot be changed.")
            }
            pinViewModel.accept(createPinVerifyViewModel())
        } else {
            pinViewModel.accept(
                    when (pinRepository.sdkState) {
                        BCSdkState.SDK_NEW -> pinSetupViewModel
                        BCSdkState.SDK_REGISTERED -> {
                            // The biometric prompt starts at once when the caller asks for it and
                            // biometrics are enabled, and the verify model is still pushed, so PIN
                            // entry stays available.
                            if (useBiometrics && pinRepository.useBiometrics) unlockWithBiometrics()
                            createPinVerifyViewModel()
                        }
                    }
            )
        }
    }

    private fun createPinVerifyViewModel(): PinVerifyViewModel {
        return PinVerifyViewModel(
                PinViewConfig(
                        PinLength.initialize(pinRepository.pinLength),
                        !changePin && pinRepository.useBiometrics,
                        pinRepository.numberOfMaxUnlockAttempts
                ),
                settingsRepository.getConfig().enableTransparentBackground
        )
    }

    private fun setup(pin: ByteArray) {
        // Hides the screen while the PIN is processed; the dismissal of handleError's dialog or
        // of the biometrics offer shows it again.
        visibility.accept(false)
        // With changePin set, a PIN from the setup model goes to changePin instead of setupPin,
        // unless the SDK was reset meanwhile: then it registers the SDK.
        if (changePin && pinRepository.sdkState == BCSdkState.SDK_REGISTERED) {
            viewModelScope.launch {
                try {
                    pinRepository.changePin(pin)
                } catch (exception: Exception) {
                    handleError(exception)
                }
            }
        } else if (pinRepository.isBiometricsAvailable) {
            // Both dialog actions capture the same PIN and differ only in the biometrics flag
            // passed to setupPinCode.
            val skipAction = BCUiDialogModel.ActionModel(
                    application.getString(R.string.bcui_button_skip),
                    BCUiDialogModel.ActionModel.Type.CANCEL
            )
            skipAction.action = { setupPinCode(pin, false) }
            val biometricsAction = BCUiDialogModel.ActionModel(
                    application.getString(R.string.bcui_pinview_dialog_biometrics_cta),
                    BCUiDialogModel.ActionModel.Type.PRIMARY
            )
            biometricsAction.action = { setupPinCode(pin, true) }
            val dialogModel = BCUiDialogModel(
                    R.drawable.bcui_ic_biometrics,
                    R.color.privatra_blue,
                    title = application.getString(R.string.bcui_pinview_dialog_biometrics_title),
                    message = application.getCustomString(R.string.bcui_pinview_dialog_biometrics_message),
                    actions = listOf(skipAction, biometricsAction)
            ).also { it.onDismiss = { visibility.accept(true) } }
            messageRequestSource.raise(DialogRequest(dialogModel))
        } else {
            setupPinCode(pin, false)
        }
    }

    /**
     * Runs asynchronously, so setup returns before the repository finishes; a failure is reported
     * through handleError.
     */
    private fun setupPinCode(pin: ByteArray, useBiometrics: Boolean) {
        viewModelScope.launch {
            try {
                pinRepository.setupPin(pin, useBiometrics)
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    private fun unlock(pin: ByteArray) {
        viewModelScope.launch {
            try {
                pinRepository.unlock(pin)
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    private fun unlockWithBiometrics() {
        // Does nothing when initialize has not stored an activity or the activity has been
        // collected.
        activityRef?.get()?.let { activity ->
            viewModelScope.launch {
                try {
                    pinRepository.unlockWithBiometrics(activity)
                } catch (exception: Exception) {
                    handleError(exception)
                }
            }
        }
    }

    fun openSettings() {
        viewModelScope.launch {
            try {
                settingsRepository.openSettings()
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    /**
     * Ends the relay, notification and reset subscriptions and a PIN change left unfinished; the
     * coroutines end with viewModelScope.
     */
    override fun onCleared() {
        disposables.dispose()
        if (changePin) pinRepository.changingPin = false
        super.onCleared()
    }

    private fun handleError(exception: Exception) {
        Timber.e(exception)
        // Every exception, whatever its type, becomes the same BCUiNetworkError dialog, and
        // dismissing it makes the screen visible again.
        BCUiNetworkError.toDialogModel(application) { visibility.accept(true) }
                .let(::DialogRequest)
                .also(messageRequestSource::raise)
    }
}
