package com.galletra.cellclutch.view

import com.galletra.cellclutch.view.util.ToolActions
import org.koin.dsl.module

/**
 * Each view is a Koin single: one shared instance per Koin context, created on first request, not
 * in this listed order.
 */
val viewModule = module {
    single { ScreenChecker() }
    single { AutoConnector() }
    single { ToolActions() }
    single { FileMenu() }
    single { EditMenu() }
    single { ToolMenu() }
    single { LanguageMenu() }
    single { HelpMenu() }
    single { MainMenuBar() }
    single { AboutDialog() }
    single { ProductInformationPane() }
    single { GeneralSettingsPane() }
    single { ToolActionsPane() }
    single { AdvancedSettingsPane() }
    single { ForwardApplicationSettings() }
    single { ReverseApplicationSettings() }
    single { ContentPane() }
    single { MainPane() }
    single { MainScene() }
}
