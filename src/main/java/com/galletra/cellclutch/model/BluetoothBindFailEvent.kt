/*
 * Info event reporting that binding to the given Bluetooth device failed.
 */
package com.galletra.cellclutch.model

data class BluetoothBindFailEvent(override val device: BluetoothDevice) : BluetoothBindEvent()
