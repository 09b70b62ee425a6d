/*
 * Payment and card definitions. One CardRepositoryImpl per application is resolvable both as
 * itself and, through bind, as CardRepository. The payment and card view models are built on it.
 * BCUiSdk.start fetches the concrete type to set it as the provider repository's card provider.
 */
package at.privatra.sdk.ui.injection

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.features.card.BCUiCardViewModel
import at.privatra.sdk.ui.features.card.cardcell.CardCellViewModel
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerViewModel
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

internal val paymentModule = module {
    single { CardRepositoryImpl(get(), get(), get()) } bind CardRepository::class
    viewModel { BCUiPaymentViewModel(androidContext(), get(), get()) }
    viewModel { BCUiCardViewModel(get()) }
    viewModel { CardCellViewModel(get()) }
    viewModel { CardContainerViewModel(get(), get()) }
}
