/*
 * When invoked, copies the captured Boolean into the given settings' wifiSettings.dhcp, replacing
 * the earlier value.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class DhcpSetter(private val newValue: Boolean) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.dhcp = newValue
    }
}
