/*
 * Lets a host create the PIN fragment; createInstance passes its three flags, with biometrics off
 * by default, to BCUiPinFragmentImpl.
 */
package at.privatra.sdk.ui.features.pin

import androidx.fragment.app.Fragment

abstract class BCUiPinFragment : Fragment() {
    companion object {
        fun createInstance(showPinChange: Boolean, useBiometrics: Boolean = false, showPinInfoButton: Boolean): BCUiPinFragment =
            BCUiPinFragmentImpl.createInstance(showPinChange, useBiometrics, showPinInfoButton)
    }
}
