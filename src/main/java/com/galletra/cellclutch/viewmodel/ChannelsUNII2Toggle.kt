/*
 * Edits wifiSettings.channels of the passed ToolSettings in place for the one channel captured at
 * construction.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Channel

internal class ChannelsUNII2Toggle(private val newValue: Boolean, private val channel: Channel) :
    (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        // True adds the channel and false removes it; nothing else in the settings is changed by
        // this call.
        if (newValue) {
            it.wifiSettings.channels.add(channel)
        } else it.wifiSettings.channels.remove(channel)
    }
}
