/*
 * Property delegates for fragments that keep a view binding only while the view exists. Each
 * delegate watches viewLifecycleOwnerLiveData and, when a view lifecycle reaches onDestroy, runs
 * its teardowns and drops the stored value. The first two overloads both take one lambda and are
 * told apart by its return type, a binding or Unit; that needs the opt-in and distinct JVM names.
 * Reading with no stored value and no initializer throws.
 */
@file:OptIn(ExperimentalTypeInference::class)

package at.privatra.sdk.ui.presentation.binding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.experimental.ExperimentalTypeInference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A view binding that lives as long as the fragment's view: set or created by [initializer] on first read; when the
 * view is destroyed the teardowns run and the value is cleared.
 */
private class ViewLifecycleLazy<T : ViewBinding>(
    fragment: Fragment,
    private val initializer: (() -> T)?,
    private val teardowns: List<() -> Unit>
) : ReadWriteProperty<Fragment, T> {
    /**
     * Null between views; a read then falls back to the initializer, if any.
     */
    private var value: T? = null

    init {
        // Observed with the fragment as owner, so each new view lifecycle gets its own observer; a
        // null owner, emitted when the view is gone, adds nothing.
        fragment.viewLifecycleOwnerLiveData.observe(fragment) { owner ->
            owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    // Teardowns run before the value is cleared, so reading the property inside
                    // one still returns the old binding.
                    teardowns.forEach { it() }
                    value = null
                }
            })
        }
    }

    /**
     * The first read calls the initializer once and caches the result until onDestroy. Without an
     * initializer or a set value it throws, naming the property.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        value ?: initializer?.invoke()?.also { value = it } ?: throw IllegalStateException("${property.name} is not set")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        this.value = value
    }
}

/**
 * Picked when the lambda returns a ViewBinding: the binding is created lazily on first read.
 */
@OverloadResolutionByLambdaReturnType
@JvmName("viewLifecycleLazyInit")
fun <T : ViewBinding> Fragment.viewLifecycleLazy(initializer: () -> T): ReadWriteProperty<Fragment, T> =
    ViewLifecycleLazy(this, initializer, emptyList())

/**
 * Picked when the lambda returns Unit: the binding must be assigned through the setter before it
 * is read.
 */
@OverloadResolutionByLambdaReturnType
@JvmName("viewLifecycleLazyTeardown")
fun <T : ViewBinding> Fragment.viewLifecycleLazy(onDestroyView: () -> Unit): ReadWriteProperty<Fragment, T> =
    ViewLifecycleLazy(this, null, listOf(onDestroyView))

/**
 * Teardowns run in the given order, first and then each of more.
 */
fun <T : ViewBinding> Fragment.viewLifecycleLazy(first: () -> Unit, vararg more: () -> Unit): ReadWriteProperty<Fragment, T> =
    ViewLifecycleLazy(this, null, listOf(first) + more)

/**
 * GONE rather than INVISIBLE, so a hidden view takes no layout space.
 */
fun View.booleanVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
