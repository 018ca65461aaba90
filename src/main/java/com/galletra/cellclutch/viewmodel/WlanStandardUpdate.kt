/*
 * Function object that assigns the captured WlanStandard to wifiSettings.wlanStandard of each
 * ToolSettings it is invoked on.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.WlanStandard

private class WlanStandardUpdate(private val newValue: WlanStandard) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.wlanStandard = newValue
    }
}
