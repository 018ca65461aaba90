/*
 * A ConnectionInfoEvent variant whose equality and hashing come from its connection string.
 */
package com.galletra.cellclutch.model

data class ConnectionLostEvent(override val connection: String) : ConnectionInfoEvent()
