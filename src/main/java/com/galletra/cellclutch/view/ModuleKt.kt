package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.enums.SharedFlowType
import javafx.stage.Stage
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

val viewModule = module {
    single { ScreenChecker(get()) }
    single { AboutDialog(get(), get(), get(), get()) }
    single { ProductInformationPane(get(), get(), get()) }
    single { GeneralSettingsPane(get(), get()) }
}

/**
 * Eager creation builds these as soon as Koin loads the module, not on first request.
 */
fun stageDependingViewModule(primaryStage: Stage) = module(createdAtStart = true) {
    // Koin calls close on the tray icon when the container shuts down.
    single { TrayIcon(get(), primaryStage) }.onClose { it?.close() }
    single { AlertHandler(get(named(SharedFlowType.EXCEPTION)), get(), primaryStage) }
    single { NotificationHandler(get(named(SharedFlowType.INFO_EVENT)), get(), primaryStage) }
}
