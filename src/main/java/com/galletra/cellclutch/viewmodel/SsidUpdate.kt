/*
 * Function object that overwrites wifiSettings.ssid on each ToolSettings it is invoked with.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

private class SsidUpdate(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.ssid = newValue
    }
}
