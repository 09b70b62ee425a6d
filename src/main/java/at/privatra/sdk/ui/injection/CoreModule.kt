/*
 * Core Koin definitions. Repositories and the location service are singles shared within one
 * application, while the view services are factories built fresh on each resolution.
 * MessageService, PermissionService and LocaleProvider destructure a Fragment, so callers must
 * supply it as a parameter when resolving them. The get() arguments resolve by type from this
 * module, the other SDK modules and the instances BCUiSdk.start registers.
 */
package at.privatra.sdk.ui.injection

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.pin.PinRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.business.user.UserRepository
import at.privatra.sdk.ui.features.dialog.BCUiDialogViewModel
import at.privatra.sdk.ui.features.pin.BCUiPinViewModel
import at.privatra.sdk.ui.presentation.viewservices.locale.LocaleProvider
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal val coreModule = module {
    single { NotificationRepository(get()) }
    // Registered only as PinRepository, so consumers must ask for the interface, not
    // PinRepositoryImpl.
    single<PinRepository> { PinRepositoryImpl(androidContext(), get()) }
    single { UserRepository() }
    single { SettingsRepository(get(), get(), get()) }
    single { ProviderRepository(get()) }
    single { LocationService(androidContext()) }
    single { BlueBuyRepository(get()) }
    // The navigation handler (the host) does the work, whichever owner asks.
    factory { NavigationService(get()) }
    // Each resolution builds a new ProgressService with its own main-thread Handler.
    factory { ProgressService(get()) }
    // requireActivity throws if the fragment is not attached, so resolve this only once the
    // fragment has an activity.
    factory { (fragment: Fragment) -> MessageService(fragment.requireActivity(), get()) }
    factory { (fragment: Fragment) -> PermissionService(fragment) }
    factory { (fragment: Fragment) -> LocaleProvider(fragment) }
    // viewModel definitions are kept in the owner's ViewModelStore, so the same instance survives
    // configuration changes.
    viewModel { BCUiPinViewModel(androidApplication(), get(), get(), get(), get(), get()) }
    viewModel { BCUiDialogViewModel(androidApplication()) }
}
