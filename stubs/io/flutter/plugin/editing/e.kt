// Stands in for Flutter's ListenableEditingState: the text being edited, telling its watchers of each change.
package io.flutter.plugin.editing

import android.view.View
import channels.EditingState

class e(state: EditingState?, view: View) {
    fun interface Watcher {
        fun didChangeEditingState()
    }

    private val watchers = ArrayList<Watcher>()
    var state = state ?: EditingState("", -1, -1, -1, -1)
        private set

    fun a(watcher: Watcher) {
        watchers.add(watcher)
    }

    fun e(watcher: Watcher) {
        watchers.remove(watcher)
    }

    fun f(newState: EditingState) {
        state = newState
        ArrayList(watchers).forEach { it.didChangeEditingState() }
    }
}
