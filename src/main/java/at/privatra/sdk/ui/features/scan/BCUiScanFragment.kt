package at.privatra.sdk.ui.features.scan

import androidx.fragment.app.Fragment

/** The scan screen as the host shows it. */
abstract class BCUiScanFragment : Fragment() {
    companion object {
        fun createInstance(): BCUiScanFragment = BCUiScanFragmentImpl.createInstance()
    }
}
