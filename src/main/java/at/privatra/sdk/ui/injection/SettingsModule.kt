/*
 * Settings definitions: the feedback settings, settings provider and location provider as singles,
 * plus the settings, welcome, web view and VAS web view view models. Every get() resolves by type
 * across the SDK's modules, so each required type must be registered in the same Koin application.
 */
package at.privatra.sdk.ui.injection

import at.privatra.sdk.ui.features.provider.BCUiFeedbackSettings
import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewModel
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.features.webview.BCUiWebViewViewModel
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal val settingsModule = module {
    single { BCUiFeedbackSettings(androidContext()) }
    single { BCUiSettingsProviderImpl(androidContext(), get(), get(), get(), get()) }
    single { BCUiLocationProviderImpl(get()) }
    viewModel { BCUiSettingsViewModel(get()) }
    viewModel { BCUiWelcomeViewModel(get()) }
    viewModel { BCUiWebViewViewModel(androidContext(), get()) }
    viewModel { BCUiVasWebViewViewModel(androidContext(), get(), get()) }
}
