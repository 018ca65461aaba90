/*
 * Routes each Bluetooth post reply by its type: discoveries are stored on the repository, bind
 * success and failure become events, and other types are ignored.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.enum_.PostBluetoothType
import com.galletra.lwcomm.msg.PostBluetoothReply
import kotlinx.coroutines.flow.FlowCollector

internal class PostBluetoothCollector(
    private val repository: LiveWireRepository,
) : FlowCollector<PostBluetoothReply> {
    override suspend fun emit(value: PostBluetoothReply) {
        // Built before the type check, with "n/a" and 0 standing in for a missing name or address.
        val device = BluetoothDevice(
            name = value.bdName ?: "n/a",
            address = value.bdAddr ?: 0UL,
        )
        // A reply without a type is dropped before anything is stored or emitted.
        when (value.type ?: return) {
            // Assigns the whole reply, not the device built above.
            PostBluetoothType.DEVICE_DISCOVERED -> repository.postBluetooth = value

            PostBluetoothType.DEVICE_BIND_SUCCESS -> {
                repository.infoEventFlow.emit(BluetoothBindSuccessEvent(device = device))
            }

            PostBluetoothType.DEVICE_BIND_FAIL -> {
                repository.infoEventFlow.emit(BluetoothBindFailEvent(device = device))
            }

            else -> Unit
        }
    }
}
