/*
 * Koin factory that assembles the MainMenuBar, resolving each of its five constructor arguments
 * from the scope by type.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MainMenuBarFactory : (Scope, ParametersHolder) -> MainMenuBar {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        MainMenuBar(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
