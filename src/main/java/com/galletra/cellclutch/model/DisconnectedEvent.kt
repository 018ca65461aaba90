/*
 * ConnectionInfoEvent subtype carrying only the connection string for a disconnection.
 */
package com.galletra.cellclutch.model

data class DisconnectedEvent(override val connection: String) : ConnectionInfoEvent()
