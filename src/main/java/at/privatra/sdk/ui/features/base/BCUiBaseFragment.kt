package at.privatra.sdk.ui.features.base

import androidx.fragment.app.Fragment

/** The base of the SDK's inner screens. */
abstract class BCUiBaseFragment : Fragment()
