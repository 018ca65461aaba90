/*
 * Koin factory that builds an EditMenu, resolving both constructor arguments from the scope by
 * their parameter types and ignoring call-time parameters.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditMenuFactory : (Scope, ParametersHolder) -> EditMenu {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        EditMenu(
            scope.get(),
            scope.get()
        )
}
