/*
 * Translates the five WLAN roaming aggressiveness levels between this app's enum and LiveWire's
 * WlanRoamingAggressiveness type, with MEDIUM as the default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.WlanRoamingAggressiveness

/**
 * WLAN Roaming Aggressiveness settings
 */
enum class RoamingAggressiveness {
    /** Lowest */
    LOWEST,

    /** Medium-Low */
    MEDIUM_LOW,

    /** Medium */
    MEDIUM,

    /** Medium-High */
    MEDIUM_HIGH,

    /** Highest */
    HIGHEST;

    companion object {
        val DEFAULT = MEDIUM

        /**
         * Returns null for a null receiver or for any LiveWire value outside the five mapped
         * levels, so callers decide the fallback themselves, for example DEFAULT.
         */
        fun WlanRoamingAggressiveness?.fromLW() = when (this) {
            WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_LOWEST -> LOWEST
            WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM_LOW -> MEDIUM_LOW
            WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM -> MEDIUM
            WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM_HIGH -> MEDIUM_HIGH
            WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_HIGHEST -> HIGHEST
            else -> null
        }
    }

    /**
     * The when covers every entry as an expression, so adding an entry stops compiling until it
     * gets a LiveWire counterpart here.
     */
    fun toLW() = when (this) {
        LOWEST -> WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_LOWEST
        MEDIUM_LOW -> WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM_LOW
        MEDIUM -> WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM
        MEDIUM_HIGH -> WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM_HIGH
        HIGHEST -> WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_HIGHEST
    }
}
