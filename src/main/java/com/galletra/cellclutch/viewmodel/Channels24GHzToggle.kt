/*
 * Function object that edits the passed settings' wifiSettings.channels collection in place for
 * one captured channel.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.enums.Channel

internal class Channels24GHzToggle(
    private val newValue: Boolean,
    private val channel: Channel
) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        // The flag picks the edit: true adds the channel, false removes it; no other setting is
        // touched.
        if (newValue) {
            it.wifiSettings.channels.add(channel)
        } else it.wifiSettings.channels.remove(channel)
    }
}
