/*
 * Declares the product chooser's entry point; createInstance builds the implementation class for
 * the given machine and returns it as this type.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.bluebuy.VendingMachine

/** The product chooser of one vending machine. */
abstract class ChooseProductFragment : Fragment() {
    companion object {
        fun createInstance(machine: VendingMachine): ChooseProductFragment = ChooseProductFragmentImpl.createInstance(machine)
    }
}
