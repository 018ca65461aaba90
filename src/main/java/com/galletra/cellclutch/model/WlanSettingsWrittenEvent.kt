/*
 * ConnectionInfoEvent subtype whose only state is the overridden connection string.
 */
package com.galletra.cellclutch.model

data class WlanSettingsWrittenEvent(override val connection: String) : ConnectionInfoEvent()
