/*
 * Builds the PIN setup and verify views from one layout and binds them to a PinViewModel both
 * ways. Clicks go into the model's relays, and the model's BehaviorRelays drive the title, colour,
 * button text and visibilities. The model is attached to the bus while the view is built and
 * disposed with the bindings when the view leaves the window. BCUiPinSetup and BCUiPinVerify
 * differ only in the model type they accept.
 */
package at.privatra.sdk.ui.features.pin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.child
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable

/** Inflates a PIN screen into [container] and binds it to [model]; leaving the window disposes both. */
private fun createPinView(container: ViewGroup, model: PinViewModel): View {
    val view = LayoutInflater.from(container.context).inflate(R.layout.bcui_view_pin, container, false)
    val title = view.child<TextView>(R.id.title)
    val button = view.child<TextView>(R.id.button)
    val textButton = view.child<TextView>(R.id.text_button)
    val infoButton = view.child<View>(R.id.info_button)
    view.child<NumberPad>(R.id.number_pad).viewModel = model.numberPadViewModel
    view.child<View>(R.id.back_button).apply {
        setBooleanVisibility(model.showBackPressed)
        // Only a context that is itself a ComponentActivity yields a back dispatcher; with any
        // other context the click does nothing.
        setOnClickListener { (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() }
    }
    // Both buttons feed the same buttonAction; the model's visibility relays decide which one
    // shows.
    button.setOnClickListener { model.buttonAction.accept(Unit) }
    textButton.setOnClickListener { model.buttonAction.accept(Unit) }
    infoButton.setOnClickListener { model.buttonShowPinInfoAction.accept(Unit) }
    val disposables = CompositeDisposable()
    // BehaviorRelays replay their current value on subscribe, so the view starts with the model's
    // present state.
    disposables.addAll(
        model.title.subscribeMain { title.text = view.context.getString(it) },
        model.titleColor.subscribeMain { title.setTextColor(ContextCompat.getColor(view.context, it)) },
        model.buttonText.subscribeMain { button.setText(it); textButton.setText(it) },
        model.buttonVisibility.subscribeMain { button.setBooleanVisibility(it) },
        model.buttonTextButtonVisibility.subscribeMain { textButton.setBooleanVisibility(it) },
        model.buttonShowPinInfoVisibility.subscribeMain { infoButton.setBooleanVisibility(it) }
    )
    view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            disposables.dispose()
            // A disposed CompositeDisposable disposes anything added later, so attaching this
            // model again after its view detaches brings no bus events.
            model.dispose()
        }
    })
    model.attach()
    container.addView(view)
    return view
}

internal object BCUiPinSetup {
    fun create(container: ViewGroup, model: PinSetupViewModel) = createPinView(container, model)
}

internal object BCUiPinVerify {
    fun create(container: ViewGroup, model: PinVerifyViewModel) = createPinView(container, model)
}
