/*
 * Named Bluetooth device whose numeric address prints as a normalized MAC string.
 */
package com.galletra.cellclutch.model

import inet.ipaddr.mac.MACAddress

data class BluetoothDevice internal constructor(
    var name: String,
    val address: ULong,
) {
    override fun toString(): String =
        "${name} (${MACAddress(address.toLong()).toNormalizedString()})"
}
