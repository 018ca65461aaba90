/*
 * Function object that edits wifiSettings.wlanBands for one WlanBand5Ghz, chosen by the captured
 * boolean: true adds that band, false removes it.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.WlanBand5Ghz

private class WlanBandUpdate(private val newValue: Boolean, private val band: WlanBand5Ghz) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        when (newValue) {
            true -> it.wifiSettings.wlanBands.add(band)
            false -> it.wifiSettings.wlanBands.remove(band)
        }
    }
}
