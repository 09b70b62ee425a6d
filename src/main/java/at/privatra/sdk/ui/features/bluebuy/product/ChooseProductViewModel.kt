/*
 * Holds a machine's product list: empty until initialize, then the machine's products, settable
 * only from inside.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.bluebuy.Product
import at.privatra.sdk.ui.business.bluebuy.VendingMachine

class ChooseProductViewModel : ViewModel() {
    var products: List<Product> = emptyList()
        private set

    fun initialize(machine: VendingMachine) {
        products = machine.products
    }
}
