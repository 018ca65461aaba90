package com.galletra.cellclutch.model

/**
 * A [ConnectionInfoEvent] for reading the settings of the CellClutch device.
 *
 * @property connection The connection on which the settings are read
 */
data class SettingsReadEvent(override val connection: String) : ConnectionInfoEvent()
