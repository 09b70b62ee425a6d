package at.privatra.sdk.ui.injection

import org.koin.core.Koin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/** A Koin component resolving from the SDK's own Koin application (see [BCUiSdk]). */
interface KoinComponent : org.koin.core.component.KoinComponent {
    override fun getKoin(): Koin = BCUiSdk.koin
}

inline fun <reified T : Any> KoinComponent.inject(
    qualifier: Qualifier? = null,
    mode: LazyThreadSafetyMode = LazyThreadSafetyMode.SYNCHRONIZED,
    noinline parameters: ParametersDefinition? = null
): Lazy<T> = lazy(mode) { getKoin().get<T>(qualifier, parameters) }
