/*
 * Info event reporting that binding to the given Bluetooth device succeeded.
 */
package com.galletra.cellclutch.model

data class BluetoothBindSuccessEvent(override val device: BluetoothDevice) : BluetoothBindEvent()
