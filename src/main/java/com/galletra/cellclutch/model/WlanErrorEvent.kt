package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.WlanError

/** Wlan error event
 * @param connection Information about the connection
 * @param error Error info */
data class WlanErrorEvent(override val connection: String, val error: WlanError) : ConnectionInfoEvent()
