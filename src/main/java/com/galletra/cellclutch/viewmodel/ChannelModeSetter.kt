/*
 * Holds a ChannelMode and, each time it is invoked, assigns that value to the given settings'
 * wifiSettings.channelMode.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.ChannelMode

internal class ChannelModeSetter(private val newValue: ChannelMode) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.channelMode = newValue
    }
}
