/*
 * Gives hosts the welcome screen; BCUiWelcomeFragmentImpl builds each instance.
 */
package at.privatra.sdk.ui.features.welcome

import androidx.fragment.app.Fragment

abstract class BCUiWelcomeFragment : Fragment() {
    companion object {
        fun createInstance(): BCUiWelcomeFragment = BCUiWelcomeFragmentImpl.createInstance()
    }
}
