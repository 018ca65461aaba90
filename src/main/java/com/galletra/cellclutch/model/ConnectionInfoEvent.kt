/*
 * A sealed base for info events tied to a connection, each identified by a string.
 */
package com.galletra.cellclutch.model

sealed class ConnectionInfoEvent : InfoEvent() {
    abstract val connection: String
}
