/*
 * Koin factory that creates a LanguageMenu from a single dependency resolved in the scope;
 * call-time parameters are not used.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LanguageMenuFactory : (Scope, ParametersHolder) -> LanguageMenu {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        LanguageMenu(
            scope.get()
        )
}
