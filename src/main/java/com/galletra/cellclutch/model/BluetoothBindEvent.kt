/*
 * Sealed base for info events about a Bluetooth bind, each carrying its device.
 */
package com.galletra.cellclutch.model

sealed class BluetoothBindEvent : InfoEvent() {
    abstract val device: BluetoothDevice
}
