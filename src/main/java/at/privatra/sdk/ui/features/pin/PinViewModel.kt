package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable

/**
 * The model of a PIN screen (setup or verify). The defaults suit setup. From [attach] (its view being made) until
 * [dispose] (its view leaving the window) it takes the PINs and biometric requests its screen posts on the bus to
 * [onPinEntered] and [onBiometricsRequested].
 */
internal abstract class PinViewModel(val showBackPressed: Boolean) : KoinComponent {
    protected val disposables = CompositeDisposable()

    val title: BehaviorRelay<Int> = BehaviorRelay.createDefault(R.string.bcui_pinview_setupPin)
    val titleColor: BehaviorRelay<Int> = BehaviorRelay.createDefault(R.color.privatra_blue)
    val buttonText: BehaviorRelay<Int> = BehaviorRelay.createDefault(R.string.bcui_pinview_startOver)
    val buttonVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    val buttonTextButtonVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val buttonShowPinInfoVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val buttonAction = PublishRelay.create<Unit>()
    val buttonShowPinInfoAction = PublishRelay.create<Unit>()

    abstract val numberPadViewModel: NumberPadViewModel

    var onPinEntered: ((ByteArray) -> Unit)? = null
    var onBiometricsRequested: (() -> Unit)? = null

    private val bus: NotificationRepository by inject()

    fun attach() {
        disposables.add(bus.events.subscribe { event ->
            when (event) {
                is BCUiPinViewEventOnPinSet -> onPinEntered?.invoke(event.pin)
                is BCUiPinViewEventOnPinEntered -> onPinEntered?.invoke(event.pin)
                BCUiPinViewEventOnBiometrics -> onBiometricsRequested?.invoke()
            }
        })
    }

    fun dispose() = disposables.dispose()
}

internal class CircleButtonModel(
    val title: String?,
    @Suppress("unused") val color: Int,
    val iconRes: Int? = null,
    val onButtonClicked: (() -> Unit)?
) {
    val isHidden: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
}
