/*
 * Opens the settings screen for one card menu; BCUiSettingsFragmentImpl builds the fragment from
 * it.
 */
package at.privatra.sdk.ui.features.settings

import androidx.fragment.app.Fragment
import at.privatra.sdk.token.BCCardMenu

abstract class BCUiSettingsFragment : Fragment() {
    companion object {
        fun createInstance(cardMenu: BCCardMenu): BCUiSettingsFragment = BCUiSettingsFragmentImpl.createInstance(cardMenu)
    }
}
