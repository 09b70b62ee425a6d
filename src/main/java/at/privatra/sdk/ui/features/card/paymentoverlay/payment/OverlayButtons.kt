/*
 * Provides the overlay buttons: a plain one with a text property and a hold-to-confirm one that
 * reports its ModeState to a listener. The confirm button arms a delayed runnable on touch down
 * and cancels it on release, so only a full hold reaches CONFIRMED.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton

enum class ModeState { IDLE, HOLDING, CONFIRMED }

/**
 * On a full hold the listener gets onModeStateChanged(CONFIRMED, true), then
 * onModeStateClickComplete; isFullOfMode is true only there.
 */
interface OnModeStateChangeListener {
    fun onModeStateClickComplete()
    fun onModeStateChanged(modeState: ModeState, isFullOfMode: Boolean)
}

/** The payment overlay's button (the reload button as it is). */
internal open class OverlayButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    var buttonText: String
        get() = text.toString()
        set(value) {
            text = value
        }
}

/** Confirms once held down for [HOLD_MS]; letting go earlier starts over. */
internal class ConfirmButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    OverlayButton(context, attrs) {

    var onStateChangeListener: OnModeStateChangeListener? = null

    private var holding = false

    private val complete = Runnable {
        holding = false
        isPressed = false
        onStateChangeListener?.onModeStateChanged(ModeState.CONFIRMED, true)
        onStateChangeListener?.onModeStateClickComplete()
    }

    /**
     * A disabled button returns false and changes nothing; otherwise every event is consumed, so
     * the up and cancel events still arrive.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                holding = true
                isPressed = true
                onStateChangeListener?.onModeStateChanged(ModeState.HOLDING, false)
                postDelayed(complete, HOLD_MS)
            }
            // Example: down at 0 ms and up at 500 ms gives IDLE; held past 800 ms, complete has
            // already cleared holding, so the later up does nothing.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (holding) {
                holding = false
                isPressed = false
                removeCallbacks(complete)
                onStateChangeListener?.onModeStateChanged(ModeState.IDLE, false)
            }
        }
        return true
    }

    private companion object {
        const val HOLD_MS = 800L
    }
}
