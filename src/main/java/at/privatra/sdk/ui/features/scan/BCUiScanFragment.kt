package at.privatra.sdk.ui.features.scan

import androidx.fragment.app.Fragment

/** The scan screen as the host shows it; `BCUiScanFragmentImpl.createInstance()` makes one. */
abstract class BCUiScanFragment : Fragment()
