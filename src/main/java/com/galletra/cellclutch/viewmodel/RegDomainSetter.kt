/*
 * Carries one RegDomain value; invoking it on a ToolSettings replaces that object's
 * wifiSettings.regDomain with the carried value.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.RegDomain

internal class RegDomainSetter(private val newValue: RegDomain) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.regDomain = newValue
    }
}
