/*
 * Registers the ViewModels and two read-only event streams as Koin singletons, created eagerly
 * when the module loads because createdAtStart is true. Each get() resolves a constructor argument
 * from bindings in other modules.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.InfoEvent
import com.galletra.cellclutch.model.enums.SharedFlowType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin module for ViewModels
 */
val viewModelModule = module(createdAtStart = true) {

    single { MainPaneViewModel() }
    single { FileMenuViewModel(get()) }
    single { EditMenuViewModel(get()) }
    single { ToolMenuViewModel(get(), get(), get(), get()) }
    single { HelpMenuViewModel() }

    single { PreferencesViewModel(get()) }
    single { ServiceInformationViewModel(get(), get()) }
    single { WifiSettingsViewModel(get(), get()) }
    single { ProductInformationViewModel(get(), get(), get(), get()) }
    single { GeneralSettingsViewModel(get(), get()) }
    single { ForwardApplicationSettingsViewModel(get(), get()) }
    single { ReverseApplicationSettingsViewModel(get(), get()) }
    single { AdvancedSettingsViewModel(get(), get()) }
    // The third argument resolves the definition qualified "catalog" rather than an unqualified
    // binding of that type.
    single { CatalogInformationViewModel(get(), get(), get(named("catalog"))) }

    // asSharedFlow exposes a view without emit, so only holders of the MutableSharedFlow
    // registered under the same qualifier can publish to it.
    single<SharedFlow<Exception>>(named(SharedFlowType.EXCEPTION)) {
        get<MutableSharedFlow<Exception>>(named(SharedFlowType.EXCEPTION)).asSharedFlow()
    }
    single<SharedFlow<InfoEvent>>(named(SharedFlowType.INFO_EVENT)) {
        get<MutableSharedFlow<InfoEvent>>(named(SharedFlowType.INFO_EVENT)).asSharedFlow()
    }
}
