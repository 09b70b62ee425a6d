/*
 * Registers the scan, BlueBuy and product-choice view models; ChooseProductViewModel takes no
 * dependencies, the other two resolve theirs by type.
 */
package at.privatra.sdk.ui.injection

import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewModel
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewModel
import at.privatra.sdk.ui.features.scan.BCUiScanViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal val scanModule = module {
    viewModel { BCUiScanViewModel(get(), get(), get()) }
    viewModel { BCUiBluebuyViewModel(androidApplication(), get(), get()) }
    viewModel { ChooseProductViewModel() }
}
