// Stands in for Flutter's TextInputPlugin: the platform side of the text-input channel for one view.
package io.flutter.plugin.editing

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.autofill.AutofillManager
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputMethodManager
import app.bridge.ServiceBridge
import channels.EditingState
import channels.InputConfiguration
import channels.TextInputChannel
import inputs.TargetPair

class TextInputPlugin(@JvmField var mView: View, channel: TextInputChannel) : ListenableEditingState.EditingStateWatcher {
    @JvmField var mImm = mView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    @JvmField var inputTarget = TargetPair(InputTargetType.NO_TARGET, 0)
    @JvmField var configuration: InputConfiguration? = null
    @JvmField var mEditable = ListenableEditingState(null, mView)
    @JvmField var mRestartInputPending = false
    @JvmField var lastInputConnection: InputConnection? = null
    @JvmField var lastClientRect: Rect? = null
    @JvmField var mLastKnownFrameworkTextEditingState: EditingState? = null
    @JvmField var isInputConnectionLocked = false
    private val autofill = if (Build.VERSION.SDK_INT >= 26) mView.context.getSystemService(AutofillManager::class.java) else null
    private var autofillIds = IntArray(0)

    init {
        channel.setHandler(ServiceBridge(this, 0))
    }

    /** Tells autofill that the fields of the previous client are left. */
    fun notifyViewExited() {
        autofillIds.forEach { autofill?.notifyViewExited(mView, it) }
    }

    /** Keeps the autofill ids of the new client's configuration. */
    fun updateAutofillConfigurationIfNeeded(configuration: InputConfiguration) {
        autofillIds = configuration.autofill?.let { intArrayOf(it.uniqueId.hashCode()) } ?: IntArray(0)
    }

    // Every change here comes from the framework (there is no IME connection in this host), so none is sent back.
    override fun didChangeEditingState() {}
}
