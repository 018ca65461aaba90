/*
 * Koin factory that builds the ToolMenu from seven scope-resolved constructor arguments.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ToolMenuFactory : (Scope, ParametersHolder) -> ToolMenu {
    /**
     * Argument types are inferred from the ToolMenu constructor, so changing its parameters
     * changes what the scope must provide.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        ToolMenu(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
