/*
 * The mask is held as an IPv4Address and, when invoked, written into the given settings'
 * wifiSettings.ipv4Mask.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings
import inet.ipaddr.ipv4.IPv4Address

internal class Ipv4MaskSetter(private val newValue: IPv4Address) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.ipv4Mask = newValue

    }
}
