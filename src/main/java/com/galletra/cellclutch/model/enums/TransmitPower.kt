/*
 * Maps five transmit power levels, ordered from LOWEST to HIGHEST, one to one onto the library's
 * WlanTransmitPower values, with MEDIUM as the default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.WlanTransmitPower

enum class TransmitPower {
    LOWEST,
    LOW,
    MEDIUM,
    HIGH,
    HIGHEST;

    fun toLW(): WlanTransmitPower {
        return when (this) {
            LOWEST -> WlanTransmitPower.BT_WLAN_TRANS_PWR_LOWEST
            LOW -> WlanTransmitPower.BT_WLAN_TRANS_PWR_LOW
            MEDIUM -> WlanTransmitPower.BT_WLAN_TRANS_PWR_MEDIUM
            HIGH -> WlanTransmitPower.BT_WLAN_TRANS_PWR_HIGH
            HIGHEST -> WlanTransmitPower.BT_WLAN_TRANS_PWR_HIGHEST
        }
    }

    companion object {
        val DEFAULT = MEDIUM
        /**
         * Any value outside the five listed, including null, gives null rather than MEDIUM, so the
         * caller decides whether to use DEFAULT.
         */
        fun fromLW(wlanTransmitPower: WlanTransmitPower?) = when (wlanTransmitPower) {
            WlanTransmitPower.BT_WLAN_TRANS_PWR_LOWEST -> LOWEST
            WlanTransmitPower.BT_WLAN_TRANS_PWR_LOW -> LOW
            WlanTransmitPower.BT_WLAN_TRANS_PWR_MEDIUM -> MEDIUM
            WlanTransmitPower.BT_WLAN_TRANS_PWR_HIGH -> HIGH
            WlanTransmitPower.BT_WLAN_TRANS_PWR_HIGHEST -> HIGHEST
            else -> null
        }
    }
}
