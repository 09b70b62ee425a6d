package at.privatra.sdk.ui.injection

import org.koin.dsl.module

internal val scanModule = module { }
