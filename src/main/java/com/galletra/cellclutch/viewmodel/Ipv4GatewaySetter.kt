/*
 * Function object carrying one IPv4Address; invoking it on a ToolSettings sets that object's
 * wifiSettings.ipv4Gateway to the captured address.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import inet.ipaddr.ipv4.IPv4Address

internal class Ipv4GatewaySetter(private val newValue: IPv4Address) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.ipv4Gateway = newValue
    }
}
