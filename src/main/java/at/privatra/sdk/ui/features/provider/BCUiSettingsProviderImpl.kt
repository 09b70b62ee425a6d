/*
 * Produces the two lists the settings screen shows. walletItems always builds five rows: sound and
 * vibration are switch rows that read BCUiFeedbackSettings each time they are drawn, and the rest
 * are plain rows. Each row's action is a SettingsAction made from this provider and the row's id.
 * cardItems makes one row per card-menu entry, using the entry both as its title and as the path
 * of the page it opens.
 */
package at.privatra.sdk.ui.features.provider

import android.content.Context
import android.net.Uri
import app.ui.common.SettingsAction
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.settings.BCSettingsItemHolder
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import java.util.LinkedList

/**
 * Builds the settings rows: the wallet rows act through [SettingsAction] with their id; each entry of a card menu
 * opens its page of the token SDK's server in the web view.
 */
class BCUiSettingsProviderImpl internal constructor(
    private val context: Context,
    @JvmField internal val notificationRepository: NotificationRepository,
    @JvmField internal val feedbackSettings: BCUiFeedbackSettings,
    private val tokenManager: BCTokenManager,
    private val navigationHandler: BCUiNavigationHandler,
) {
    internal fun walletItems() = LinkedList(listOf(
        item(R.string.bcui_settings_sound, SOUND) { feedbackSettings.canPlaySound },
        item(R.string.bcui_settings_vibration, VIBRATION) { feedbackSettings.canVibrate },
        item(R.string.bcui_settings_change_pin, CHANGE_PIN),
        item(R.string.bcui_settings_onboarding, ONBOARDING),
        item(R.string.bcui_settings_reset, RESET),
    ))

    internal fun cardItems(cardMenu: BCCardMenu) = LinkedList(cardMenu.entries.map { entry ->
        BCSettingsItemHolder(entry, {
            val page = Uri.Builder().scheme("https").authority(tokenManager.server.host).appendPath(entry).build()
            navigationHandler.navigate(NavigationRequest.WebView(page.toString()))
        })
    })

    private fun item(title: Int, id: Int, isChecked: (() -> Boolean)? = null) =
        BCSettingsItemHolder(context.getString(title), SettingsAction(this, id), isChecked)

    private companion object {
        const val SOUND = 0
        const val VIBRATION = 1
        const val CHANGE_PIN = 2
        const val ONBOARDING = 3
        const val RESET = 4
    }
}
