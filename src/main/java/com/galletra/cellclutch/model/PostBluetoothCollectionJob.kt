/*
 * Collects the client's Bluetooth post flow with a PostBluetoothCollector; a null client or flow
 * does nothing.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client

internal class PostBluetoothCollectionJob(
    private val client: Client?,
    private val repository: LiveWireRepository,
) {
    suspend operator fun invoke() {
        client?.also {
            it.postBluetoothFlow?.collect(PostBluetoothCollector(repository))
        }
    }
}
