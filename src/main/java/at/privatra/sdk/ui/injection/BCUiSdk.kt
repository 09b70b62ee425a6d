/*
 * Starts the SDK in a fixed order. It initializes the token manager for staging or production,
 * builds a fresh Koin application from the given instances and the core, payment, scan and
 * settings modules, and then hands the host's listener and providers to repositories resolved from
 * it. The application sits in one field that koin reads, so anything that resolves through
 * KoinComponent must run after start. Calling start again closes the earlier application, and its
 * replacement builds its own singletons.
 */
package at.privatra.sdk.ui.injection

import android.content.Context
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.models.BCUiEnvironment
import at.privatra.sdk.ui.business.notification.BCUiEventListener
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/** The SDK's start call: the token SDK for the server at [sdkHost] and the SDK's own Koin application. */
object BCUiSdk {
    /**
     * Volatile, so a thread reading koin sees the application most recently assigned by start.
     */
    @Volatile
    private var application: KoinApplication? = null

    /**
     * Reads the field on each access, so callers get the current application after a restart;
     * before the first start it throws IllegalStateException.
     */
    val koin: Koin get() = (application ?: throw IllegalStateException("The BCUi SDK is not started")).koin

    fun start(
        context: Context,
        sdkHost: String,
        appScheme: String,
        isSandbox: Boolean,
        navigationHandler: BCUiNavigationHandler,
        eventListener: BCUiEventListener,
        loadingViewProvider: BCUiLoadingViewProvider
    ) {
        // The environment follows isSandbox: true gives STAGING and false gives PRODUCTION.
        // BCUiConfig below uses the same mapping, and the returned token object is registered as a
        // single.
        val token = BCTokenManager.Instance.initialize(
            context, if (isSandbox) BCTokenManager.Environment.STAGING else BCTokenManager.Environment.PRODUCTION, sdkHost)
        val config = BCUiConfig(if (isSandbox) BCUiEnvironment.STAGING else BCUiEnvironment.PRODUCTION, appScheme)
        // On a repeated start the previous application is closed before its replacement is
        // assigned.
        application?.close()
        application = koinApplication {
            // The application context is registered, not the Context passed in.
            androidContext(context.applicationContext)
            // The inline module exposes the caller's instances by type, so the get() calls in the
            // other modules can receive them.
            modules(module {
                single { token }
                single { config }
                single { navigationHandler }
            }, coreModule, paymentModule, scanModule, settingsModule)
        }
        // These lookups need the field assigned above. Both repositories are singles, so later
        // resolutions see the values set here.
        koin.get<NotificationRepository>().eventListener = eventListener
        koin.get<ProviderRepository>().loadingViewProvider = loadingViewProvider
        // CardRepositoryImpl is looked up by its concrete type, which paymentModule registers
        // alongside CardRepository.
        koin.get<ProviderRepository>().cardProvider = koin.get<CardRepositoryImpl>()
    }
}
