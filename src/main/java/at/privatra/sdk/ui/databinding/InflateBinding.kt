package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** Inflates [layout] with [parent]'s layout params and adds it to [parent] when [attach] is set, as generated bindings do. */
internal fun LayoutInflater.inflateBinding(layout: Int, parent: ViewGroup?, attach: Boolean): View =
    inflate(layout, parent, false).also { if (attach) parent!!.addView(it) }

/** The view with [id] below this one, which the layout always has. */
internal fun <T : View> View.child(id: Int): T = findViewById<T>(id)!!
