package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.business.bluebuy.VendingMachine

/** BlueBuy found a machine: the host shows its product chooser. */
class BCUiBluebuyViewEventOnMachineFound(val machine: VendingMachine)
