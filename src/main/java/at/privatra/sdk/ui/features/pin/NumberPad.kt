/*
 * Draws the PIN pad and mirrors a NumberPadViewModel onto it. Assigning viewModel wires the twelve
 * buttons to the model's button models and subscribes to the dot count, the pin and the shake
 * relays. The dot row is rebuilt when the count changes, re-marked when the pin changes, and
 * wobbled sideways on a shake event. All subscriptions share one CompositeDisposable, which is
 * cleared on each rebind and on detach; detaching also disposes the bound model.
 */
package at.privatra.sdk.ui.features.pin

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isGone

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiViewNumberPadBinding
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setBackgroundTintRes
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.google.android.material.button.MaterialButton

import io.reactivex.disposables.CompositeDisposable

/**
 * This class is responsible to render the number pad, which is a collection of a button array where the users click on the numbers and enter their pin.
 * Used for both verifying and setting up the pin.
 *
 * @see NumberPadViewModel for more information how the model is used.
 */
internal class NumberPad @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {

    private val binding = BcuiViewNumberPadBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Holds every subscription of the bound model, including the hidden-state ones added by bind,
     * so one clear() drops them all.
     */
    private val disposables = CompositeDisposable()
    private val settingsRepository: SettingsRepository by inject()

    /**
     * Read again for every new dot, so each dot takes the drawable for the transparency setting at
     * the moment the row is rebuilt.
     */
    val shapeRoundForBubbleView: Int
        get() = if (settingsRepository.config.enableTransparentBackground) R.drawable.bcui_shape_round_transparent else R.drawable.bcui_shape_round

    var viewModel: NumberPadViewModel? = null
        set(value) {
            // The pad lets go of the model bound before: its subscriptions end and, unless it is
            // bound again, it is disposed as on detach.
            disposables.clear()
            if (field !== value) field?.dispose()
            field = value
            binding.run {
                if (value != null) {
                    button0.bind(value.button0)
                    button1.bind(value.button1)
                    button2.bind(value.button2)
                    button3.bind(value.button3)
                    button4.bind(value.button4)
                    button5.bind(value.button5)
                    button6.bind(value.button6)
                    button7.bind(value.button7)
                    button8.bind(value.button8)
                    button9.bind(value.button9)
                    buttonClear.bind(value.buttonClear)
                    buttonBiometrics.bind(value.buttonBiometrics)
                    // BehaviorRelay replays its latest value to a new subscriber, so binding at
                    // once builds the dots from the current count and then marks them from the
                    // current pin; each new count throws the old dots away.
                    disposables.add(value.numberOfDots.subscribeMain { numberOfDots ->
                        layoutBubbles.removeAllViews()
                        repeat(numberOfDots) { layoutBubbles.addView(createBubble()) }
                    })
                    disposables.add(value.pin.subscribeMain {
                        // Activation follows the model's digit count, not the emitted array: with
                        // 2 of 4 digits entered, dots 0 and 1 are activated and dots 2 and 3 are
                        // not.
                        layoutBubbles.children.forEachIndexed { index, bubble ->
                            bubble.isActivated = index < value.numberOfFilledDots
                        }
                    })
                    disposables.add(value.shake.subscribeMain {
                        // Moves the dot row 25 pixels right and left twice, then back to 0.
                        ObjectAnimator.ofFloat(layoutBubbles, View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 0f).start()
                    })
                }
            }
        }

    override fun onDetachedFromWindow() {
        viewModel?.dispose()
        disposables.clear()
        super.onDetachedFromWindow()
    }

    // A single dot indicating one digit of the pin
    private fun createBubble(): ImageView = ImageView(context).apply {
        // Each dot is a dpToPx(16) square with dpToPx(8) margins on its left and right only, which
        // spaces the dots along the row.
        val size = context.dpToPx(16)
        val margin = context.dpToPx(8)
        layoutParams = LinearLayout.LayoutParams(size, size).apply {
            setMargins(margin, 0, margin, 0)
        }
        setImageDrawable(ContextCompat.getDrawable(context, shapeRoundForBubbleView))
    }

    private fun MaterialButton.bind(model: CircleButtonModel) {
        // A null title or icon leaves whatever text or icon the button already shows.
        model.title?.let { text = it }
        model.iconRes?.let { setIconResource(it) }
        // Replaces any earlier listener, so a rebound button calls only the new model.
        setOnClickListener { model.onButtonClicked?.invoke() }
        // Added to the pad's disposables, so rebinding stops the old model's visibility updates.
        disposables.add(model.isHidden.subscribeMain {
            isGone = it
        })
        // Without the setting, the button keeps the tint it already has.
        if (settingsRepository.config.enableTransparentBackground) {
            setBackgroundTintRes(R.color.bcui_color_selector_button_inverse_transparent)
        }
    }
}
