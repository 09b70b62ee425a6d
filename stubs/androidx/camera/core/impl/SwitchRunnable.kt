// Stands in for a merged lambda: kind 29 is StreamVolumeManager's volume update.
package androidx.camera.core.impl

import events.BroadcastHost

class SwitchRunnable(private val owner: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 29) (owner as BroadcastHost).updateVolumeAndNotifyIfChanged()
    }
}
