/*
 * Opens a serial client on the given port name when invoked.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client

internal class ConnectSerialAction(
    private val portName: String
) {
    suspend operator fun invoke(): Client = Client.newSerialClient(portName)
}
