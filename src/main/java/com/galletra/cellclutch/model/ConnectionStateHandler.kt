/*
 * Acts as a Boolean open-state callback that launches a ConnectionLostJob in the repository's
 * scope, so the caller does not wait for it.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client
import kotlinx.coroutines.launch

internal class ConnectionStateHandler(
    private val repository: LiveWireRepository,
    private val client: Client,
) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) {
        repository.scope.launch {
            ConnectionLostJob(open, client, repository).invoke()
        }
    }
}
