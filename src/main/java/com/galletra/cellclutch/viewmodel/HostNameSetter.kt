/*
 * Captures a host name string and assigns it to wifiSettings.hostName of whatever ToolSettings it
 * is applied to.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class HostNameSetter(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.hostName = newValue
    }
}
