/*
 * Function object that changes the passed settings' wifiSettings.channels for a single captured
 * channel, in place.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Channel

internal class ChannelsUNII3Toggle(private val newValue: Boolean, private val channel: Channel) :
    (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        // The captured flag decides the edit: true adds the channel to the collection, false
        // removes it.
        if (newValue) {
            it.wifiSettings.channels.add(channel)
        } else it.wifiSettings.channels.remove(channel)
    }
}
