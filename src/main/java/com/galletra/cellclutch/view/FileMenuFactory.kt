/*
 * Koin factory that constructs a FileMenu, taking all four constructor arguments from the given
 * scope.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FileMenuFactory : (Scope, ParametersHolder) -> FileMenu {
    /**
     * Each scope.get() infers its type from the matching FileMenu constructor parameter.
     */
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        FileMenu(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
}
