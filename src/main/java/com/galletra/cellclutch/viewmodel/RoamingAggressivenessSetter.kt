/*
 * Function object of type (ToolSettings) -> Unit that writes its captured RoamingAggressiveness
 * into wifiSettings.roamingAggressiveness of the settings it receives.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.RoamingAggressiveness

internal class RoamingAggressivenessSetter(private val newValue: RoamingAggressiveness) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.roamingAggressiveness = newValue
    }
}
