/*
 * Holds a Security value and, each time it is applied to a ToolSettings, stores it in
 * wifiSettings.security.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Security

internal class SecuritySetter(private val newValue: Security) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.security = newValue
    }
}
