/*
 * Posts each visibility value to the main looper, so the host's showProgress runs on the main
 * thread whatever thread emits it.
 */
package at.privatra.sdk.ui.presentation.viewservices.progress

import android.os.Handler
import android.os.Looper
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import io.reactivex.functions.Consumer

/** Shows or hides the host's progress indicator. */
class ProgressService(handler: BCUiNavigationHandler) {
    private val main = Handler(Looper.getMainLooper())
    val progressVisible = Consumer<Boolean> { visible -> main.post { handler.showProgress(visible) } }
}
