/*
 * Koin factory that builds a HelpMenu from five scope lookups, four unqualified and one qualified.
 */
package com.galletra.cellclutch.view

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object HelpMenuFactory : (Scope, ParametersHolder) -> HelpMenu {

    /**
     * The fifth argument is resolved under the "dependencies" qualifier, so it comes from a named
     * definition rather than the default one for its type.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) =
        HelpMenu(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(named("dependencies"))
        )
}
