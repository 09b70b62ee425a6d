package at.privatra.sdk.ui.features.bluebuy

import androidx.fragment.app.Fragment

/** The BlueBuy screen: finds the machine named (or the nearest one, for null) and asks the host to show its products. */
abstract class BCUiBluebuyFragment : Fragment() {
    companion object {
        fun createInstance(machineName: String?): BCUiBluebuyFragment = BCUiBluebuyFragmentImpl.createInstance(machineName)
    }
}
