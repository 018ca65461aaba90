package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.Country

/**
 * Regulatory domain (country) of the drive's WLAN radio
 *
 * @property WORLD World
 * @property USA Country Code. United States
 * @property EUROPE Country Code. Europe
 * @property JAPAN Country Code. Japan
 * @property CHINA Country Code. China
 */
enum class RegDomain {
    UNKNOWN,
    WORLD,
    USA,
    EUROPE,
    JAPAN,
    CHINA,
    MAX;

    companion object {
        val DEFAULT = UNKNOWN

        /**
         * Country.UNKNOWN maps to UNKNOWN, while null or an unlisted value gives null, so the two
         * cases stay distinct.
         */
        fun Country?.fromLW() = when (this) {
            Country.UNKNOWN -> UNKNOWN
            Country.WORLD -> WORLD
            Country.USA -> USA
            Country.EUROPE -> EUROPE
            Country.JAPAN -> JAPAN
            Country.CHINA -> CHINA
            Country.MAX -> MAX
            else -> null
        }
    }

    fun toLW() = when (this) {
        UNKNOWN -> Country.UNKNOWN
        WORLD -> Country.WORLD
        USA -> Country.USA
        EUROPE -> Country.EUROPE
        JAPAN -> Country.JAPAN
        CHINA -> Country.CHINA
        // MAX is mapped in both directions, so every constant converts back to the same value.
        MAX -> Country.MAX
    }
}
