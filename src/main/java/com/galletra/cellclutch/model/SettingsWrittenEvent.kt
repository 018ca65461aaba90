package com.galletra.cellclutch.model

/**
 * A [ConnectionInfoEvent] for writing the settings of the CellClutch device.
 *
 * @property connection The connection on which the settings are written
 */
data class SettingsWrittenEvent(override val connection: String) : ConnectionInfoEvent()
