/*
 * Maps the app's WLAN setup errors to and from the SetWlanStatus lists used by the lwcomm library.
 * toLW always returns a one-element list, and fromLW reads the list back into a single error.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.SetWlanStatus

enum class WlanError {
    PASSWORD_EMPTY,
    SSID_EMPTY,
    IP_EMPTY,
    SUBNET_EMPTY,
    UNKNOWN;

    fun toLW(): List<SetWlanStatus> = when (this) {
        PASSWORD_EMPTY -> listOf(SetWlanStatus.ERROR_NO_PASSWORD_GIVEN)
        SSID_EMPTY -> listOf(SetWlanStatus.ERROR_NO_SSID_GIVEN)
        IP_EMPTY -> listOf(SetWlanStatus.ERROR_IP_ADDR_IS_ZERO)
        SUBNET_EMPTY -> listOf(SetWlanStatus.ERROR_SUBNET_IS_ZERO)
        UNKNOWN -> listOf(SetWlanStatus.ERROR_UNKNOWN)
    }

    companion object {
        /**
         * Only the first status is checked, so [ERROR_NO_SSID_GIVEN, ERROR_NO_PASSWORD_GIVEN]
         * gives SSID_EMPTY. A null list, an empty list or ERROR_UNKNOWN all give null rather than
         * UNKNOWN.
         */
        fun List<SetWlanStatus>?.fromLW(): WlanError? = when (this?.firstOrNull()) {
            SetWlanStatus.ERROR_NO_PASSWORD_GIVEN -> PASSWORD_EMPTY
            SetWlanStatus.ERROR_NO_SSID_GIVEN -> SSID_EMPTY
            SetWlanStatus.ERROR_IP_ADDR_IS_ZERO -> IP_EMPTY
            SetWlanStatus.ERROR_SUBNET_IS_ZERO -> SUBNET_EMPTY
            else -> null
        }
    }
}
