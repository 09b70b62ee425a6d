package at.privatra.sdk.ui.features.vas

import android.content.Context
import android.net.Uri
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.webview.BCUiWebViewViewModel
import io.reactivex.Observable

internal class BCUiVasWebViewViewModel(
    context: Context,
    settingsRepository: SettingsRepository,
    tokenManager: BCTokenManager,
) : BCUiWebViewViewModel(context, settingsRepository) {
    var overlayWebViewOptions: String? = null
    var openedFromMainVas = false

    /** The value-added services page of the token SDK's server. */
    val location: Observable<String> =
        Observable.just(Uri.Builder().scheme("https").authority(tokenManager.server.host).appendPath("vas").build().toString())
}
