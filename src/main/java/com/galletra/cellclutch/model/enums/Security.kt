/*
 * Lists the WLAN security modes, each with inclusive bounds for its network key, and converts them
 * to and from the library's WlanSecurity values. Going out, toLW uses an exhaustive when, so a new
 * constant fails to compile until it is mapped. Coming back, fromLW looks up a separate map that
 * the compiler does not check against the enum.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.WlanSecurity

/**
 * The defaults of 0 and Int.MAX_VALUE leave a mode unbounded, as for NONE and every EAP or LEAP
 * mode.
 */
enum class Security(
    val networkKeyMin: Int = 0,
    val networkKeyMax: Int = Int.MAX_VALUE
) {
    NONE(),
    /**
     * Fixed-size modes set min equal to max, here 10..10, while the PSK modes allow anything from
     * 8 to 63.
     */
    WEP_64_HEX(10, 10),
    WEP_64_ASCII(5, 5),
    WEP_128_HEX(26, 26),
    WEP_128_ASCII(13, 13),
    WPA_WPA2_PSK_TKIP(8, 63),
    WPA_WPA2_PSK_AES(8, 63),
    EAP_PEAP_TKIP(),
    EAP_PEAP_AES(),
    EAP_TLS_TKIP(),
    EAP_TLS_AES(),
    CISCO_LEAP_TKIP(),
    CISCO_LEAP_AES();

    fun toLW(): WlanSecurity {
        return when (this) {
            NONE -> WlanSecurity.BT_WLAN_SEC_NONE
            WEP_64_HEX -> WlanSecurity.BT_WLAN_SEC_WEP_64_HEX
            WEP_64_ASCII -> WlanSecurity.BT_WLAN_SEC_WEP_64_ASCII
            WEP_128_HEX -> WlanSecurity.BT_WLAN_SEC_WEP_128_HEX
            WEP_128_ASCII -> WlanSecurity.BT_WLAN_SEC_WEP_128_ASCII
            WPA_WPA2_PSK_TKIP -> WlanSecurity.BT_WLAN_SEC_WPA_PSK_TKIP
            WPA_WPA2_PSK_AES -> WlanSecurity.BT_WLAN_SEC_WPA_PSK_AES
            EAP_PEAP_TKIP -> WlanSecurity.BT_WLAN_SEC_WPA_PEAP_TKIP
            EAP_PEAP_AES -> WlanSecurity.BT_WLAN_SEC_WPA_PEAP_AES
            EAP_TLS_TKIP -> WlanSecurity.BT_WLAN_SEC_EAP_TLS_TKIP
            EAP_TLS_AES -> WlanSecurity.BT_WLAN_SEC_EAP_TLS_AES
            CISCO_LEAP_TKIP -> WlanSecurity.BT_WLAN_SEC_CISCO_LEAP_WPA_TKIP
            CISCO_LEAP_AES -> WlanSecurity.BT_WLAN_SEC_CISCO_LEAP_WPA_AES
        }
    }

    companion object {
        /**
         * Reverses toLW by pairing all thirteen constants one to one. A constant added to the enum
         * but not here comes back as NONE.
         */
        private val securityMap: Map<WlanSecurity, Security> = mapOf(
            WlanSecurity.BT_WLAN_SEC_NONE to NONE,
            WlanSecurity.BT_WLAN_SEC_WEP_64_HEX to WEP_64_HEX,
            WlanSecurity.BT_WLAN_SEC_WEP_64_ASCII to WEP_64_ASCII,
            WlanSecurity.BT_WLAN_SEC_WEP_128_HEX to WEP_128_HEX,
            WlanSecurity.BT_WLAN_SEC_WEP_128_ASCII to WEP_128_ASCII,
            WlanSecurity.BT_WLAN_SEC_WPA_PSK_TKIP to WPA_WPA2_PSK_TKIP,
            WlanSecurity.BT_WLAN_SEC_WPA_PSK_AES to WPA_WPA2_PSK_AES,
            WlanSecurity.BT_WLAN_SEC_CISCO_LEAP_WPA_TKIP to CISCO_LEAP_TKIP,
            WlanSecurity.BT_WLAN_SEC_CISCO_LEAP_WPA_AES to CISCO_LEAP_AES,
            WlanSecurity.BT_WLAN_SEC_WPA_PEAP_TKIP to EAP_PEAP_TKIP,
            WlanSecurity.BT_WLAN_SEC_WPA_PEAP_AES to EAP_PEAP_AES,
            WlanSecurity.BT_WLAN_SEC_EAP_TLS_TKIP to EAP_TLS_TKIP,
            WlanSecurity.BT_WLAN_SEC_EAP_TLS_AES to EAP_TLS_AES,
        )
        /**
         * A null argument and a value missing from the map both give NONE, so unlike the other
         * settings enums' fromLW this never returns null.
         */
        fun fromLW(wlanSecurity: WlanSecurity?): Security = wlanSecurity?.let { securityMap[wlanSecurity] } ?: NONE
        val DEFAULT = NONE
    }
}
