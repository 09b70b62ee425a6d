// Stands in for Flutter's ListenableEditingState: the text being edited, telling its watchers of each change.
package io.flutter.plugin.editing

import android.view.View
import channels.EditingState

class ListenableEditingState(state: EditingState?, view: View) {
    fun interface EditingStateWatcher {
        fun didChangeEditingState()
    }

    private val watchers = ArrayList<EditingStateWatcher>()
    var state = state ?: EditingState("", -1, -1, -1, -1)
        private set

    fun addEditingStateListener(watcher: EditingStateWatcher) {
        watchers.add(watcher)
    }

    fun removeEditingStateListener(watcher: EditingStateWatcher) {
        watchers.remove(watcher)
    }

    fun setEditingState(newState: EditingState) {
        state = newState
        // Every watcher is told even when the state did not change, whereas Flutter's version
        // notifies only on a text, selection or composing change.
        ArrayList(watchers).forEach { it.didChangeEditingState() }
    }
}
