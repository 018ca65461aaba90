/*
 * Function object that stores the TransmitPower captured at construction into the wifiSettings of
 * whatever ToolSettings it receives.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.TransmitPower

private class TransmitPowerUpdate(private val newValue: TransmitPower) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.transmitPower = newValue
    }
}
