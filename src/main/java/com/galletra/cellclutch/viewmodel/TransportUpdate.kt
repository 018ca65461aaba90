/*
 * Function object that replaces wifiSettings.transport with the Transport value captured at
 * construction, whatever the previous value was.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Transport

private class TransportUpdate(private val newValue: Transport) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.transport = newValue
    }
}
