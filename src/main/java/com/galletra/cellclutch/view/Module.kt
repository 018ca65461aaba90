/*
 * Registers the JavaFX view layer with Koin dependency injection, each component as a singleton
 * wired through constructor arguments resolved by get(). Components that need the primary Stage
 * live in a separate module built from that Stage.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.enums.SharedFlowType
import com.galletra.cellclutch.view.util.ToolActions
import javafx.stage.Stage
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

val viewModule = module {
    single { ScreenChecker(get()) }
    single { AutoConnector(get(), get(), get(), get()) }
    // These pass ready-made definition functions instead of inline lambdas, so their dependencies
    // are resolved inside each factory.
    single(definition = ToolActionsFactory)
    single(definition = FileMenuFactory)
    single(definition = EditMenuFactory)
    single(definition = ToolMenuFactory)
    single(definition = LanguageMenuFactory)
    single(definition = HelpMenuFactory)
    single(definition = MainMenuBarFactory)
    single { AboutDialog(get(), get(), get(), get()) }
    single { ProductInformationPane(get(), get(), get()) }
    single { GeneralSettingsPane(get(), get()) }
    single { ToolActionsPane(get(), get(), get(), get(), get(), get(), get()) }
    single { AdvancedSettingsPane(get(), get(), get(), get()) }
    single { ForwardApplicationSettings(get(), get(), get()) }
    single { ReverseApplicationSettings(get(), get(), get()) }
    single { ContentPane(get(), get(), get(), get(), get(), get()) }
    single { MainPane(get(), get(), get()) }
    single { MainScene(get()) }
}

/**
 * createdAtStart makes Koin build these singletons as soon as the module loads, not on first
 * request.
 */
fun stageDependingViewModule(primaryStage: Stage) = module(createdAtStart = true) {
    // The close hook runs when Koin stops or unloads this module.
    single { TrayIcon(get(), primaryStage) }.onClose { it?.close() }
    // The qualifier picks the SharedFlowType.EXCEPTION flow among flows of the same type.
    single { AlertHandler(get(named(SharedFlowType.EXCEPTION)), get(), primaryStage) }
    single { NotificationHandler(get(named(SharedFlowType.INFO_EVENT)), get(), primaryStage) }
}
