/*
 * Function object that adds or removes one captured channel in the wifiSettings.channels
 * collection of the settings it receives.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Channel

internal class ChannelsUNII2ExtToggle(private val newValue: Boolean, private val channel: Channel) :
    (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        // Which of the two edits runs depends only on the captured flag: true adds, false removes.
        if (newValue) {
            it.wifiSettings.channels.add(channel)
        } else it.wifiSettings.channels.remove(channel)
    }
}
