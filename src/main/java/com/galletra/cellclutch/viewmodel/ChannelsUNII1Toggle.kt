/*
 * Changes the passed settings' wifiSettings.channels in place for the single channel given at
 * construction.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Channel

internal class ChannelsUNII1Toggle(private val newValue: Boolean, private val channel: Channel) :
    (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        // A true flag adds the channel and a false flag removes it; the rest of the settings stays
        // as it was.
        if (newValue) {
            it.wifiSettings.channels.add(channel)
        } else it.wifiSettings.channels.remove(channel)
    }
}
