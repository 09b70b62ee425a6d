/*
 * Hands the settings provider's lists to the screen and hides any section whose list is null or
 * empty.
 */
package at.privatra.sdk.ui.features.settings

import android.view.View
import androidx.lifecycle.ViewModel
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import java.util.LinkedList

internal class BCUiSettingsViewModel(private val provider: BCUiSettingsProviderImpl) : ViewModel() {
    /**
     * Must be set before cardItems or cardSectionVisibility is first read. Both lists are built
     * only once, so a cardMenu set later is ignored.
     */
    lateinit var cardMenu: BCCardMenu

    val walletItems: LinkedList<BCSettingsItemHolder>? by lazy { provider.walletItems() }
    val cardItems: LinkedList<BCSettingsItemHolder>? by lazy { provider.cardItems(cardMenu) }
    val walletSectionVisibility get() = visibility(walletItems)
    val cardSectionVisibility get() = visibility(cardItems)

    fun onAction(item: BCSettingsItemHolder) = item.action()

    private fun visibility(items: List<*>?) = if (items.isNullOrEmpty()) View.GONE else View.VISIBLE
}
