package at.privatra.sdk.ui.business.provider

import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider

/** Gives the contract of the card in use. */
interface BCUiCardProvider {
    val currentContractId: String?
}

/** The providers the host and the features supply. */
class ProviderRepository(private val tokenManager: BCTokenManager) {
    var loadingViewProvider: BCUiLoadingViewProvider? = null
    var cardProvider: BCUiCardProvider? = null

    /** Asks the token SDK for the wallet again; its update arrives as a wallet notification. */
    fun refresh() = tokenManager.refreshWallet()
}
