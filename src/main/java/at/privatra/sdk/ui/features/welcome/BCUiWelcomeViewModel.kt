/*
 * Exposes the welcome screen's branding from the configuration. The values are read once when the
 * model is built, so later configuration changes do not reach this model.
 */
package at.privatra.sdk.ui.features.welcome

import android.net.Uri
import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

/** The host's branding for the welcome screen; null keeps the built-in colours and video. */
internal class BCUiWelcomeViewModel(settingsRepository: SettingsRepository) : ViewModel() {
    val navigationRequest: ViewRequest<NavigationRequest> = ViewRequestImpl()
    /**
     * Colour values exactly as the configuration holds them; this model passes them on unchanged.
     */
    val welcomePagePrimaryColor: Int? = settingsRepository.config.welcomePagePrimaryColor
    val welcomePageSecondaryColor: Int? = settingsRepository.config.welcomePageSecondaryColor
    val welcomePageVideo: Uri? = settingsRepository.config.welcomePageVideo
}
