/*
 * When the connection is reported as not open, clears the repository and emits a connection-lost
 * event carrying the client's connection description; an open state does nothing.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client

internal class ConnectionLostJob(
    private val open: Boolean,
    private val client: Client,
    private val repository: LiveWireRepository,
) {
    suspend operator fun invoke() {
        if (!open) {
            val connectionDescription = client.connectionDescription
            repository.clear()
            repository.infoEventFlow.emit(ConnectionLostEvent(connectionDescription))
        }
    }
}
