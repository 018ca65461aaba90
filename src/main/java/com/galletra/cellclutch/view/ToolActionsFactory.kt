/*
 * Koin factory that creates ToolActions from ten dependencies, each resolved from the scope;
 * call-time parameters are not read.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.view.util.ToolActions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ToolActionsFactory : (Scope, ParametersHolder) -> ToolActions {
    /**
     * Each positional scope.get() takes its requested type from the ToolActions constructor
     * parameter at that position, and Koin fails if that type has no definition.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        ToolActions(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
