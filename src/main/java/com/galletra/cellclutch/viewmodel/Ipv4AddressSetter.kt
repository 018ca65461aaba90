/*
 * Holds an inet.ipaddr IPv4Address and, on each invocation, writes it to the given settings'
 * wifiSettings.ipv4Address.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import inet.ipaddr.ipv4.IPv4Address

internal class Ipv4AddressSetter(private val newValue: IPv4Address) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.ipv4Address = newValue
    }
}
