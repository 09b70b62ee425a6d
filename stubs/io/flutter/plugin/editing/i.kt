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

class i(@JvmField var a: View, channel: TextInputChannel) : io.flutter.plugin.editing.e.Watcher {
    @JvmField var b = a.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    @JvmField var e = TargetPair(h_2.NO_TARGET, 0)
    @JvmField var f: InputConfiguration? = null
    @JvmField var h = io.flutter.plugin.editing.e(null, a)
    @JvmField var i = false
    @JvmField var j: InputConnection? = null
    @JvmField var m: Rect? = null
    @JvmField var o: EditingState? = null
    @JvmField var p = false
    private val autofill = if (Build.VERSION.SDK_INT >= 26) a.context.getSystemService(AutofillManager::class.java) else null
    private var autofillIds = IntArray(0)

    init {
        channel.setHandler(ServiceBridge(this, 0))
    }

    /** Tells autofill that the fields of the previous client are left. */
    fun d() {
        autofillIds.forEach { autofill?.notifyViewExited(a, it) }
    }

    /** Keeps the autofill ids of the new client's configuration. */
    fun e(configuration: InputConfiguration) {
        autofillIds = configuration.autofill?.let { intArrayOf(it.uniqueId.hashCode()) } ?: IntArray(0)
    }

    // Every change here comes from the framework (there is no IME connection in this host), so none is sent back.
    override fun didChangeEditingState() {}
}
