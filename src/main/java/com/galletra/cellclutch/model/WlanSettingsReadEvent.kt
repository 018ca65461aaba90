package com.galletra.cellclutch.model

/** Event called on reading the wlan settings
 * @param connection Information about the connection */
data class WlanSettingsReadEvent(override val connection: String) : ConnectionInfoEvent()
