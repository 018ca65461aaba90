/*
 * Maps the TCP and UDP choices one to one onto the library's WlanTransport values, with TCP as the
 * default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.WlanTransport

enum class Transport {
    TCP,
    UDP;

    fun toLW(): WlanTransport {
        return when (this) {
            TCP -> WlanTransport.BT_WLAN_SETTINGS_TRANSPORT_TCP
            UDP -> WlanTransport.BT_WLAN_SETTINGS_TRANSPORT_UDP
        }
    }

    companion object {
        val DEFAULT = TCP
        /**
         * A null or unlisted value returns null instead of TCP.
         */
        fun fromLW(wlanTransport: WlanTransport?) = when (wlanTransport) {
            WlanTransport.BT_WLAN_SETTINGS_TRANSPORT_TCP -> TCP
            WlanTransport.BT_WLAN_SETTINGS_TRANSPORT_UDP -> UDP
            else -> null
        }
    }
}
