// Stand-in for the tool maker's communication library (not available): how a Client is connected.
package com.galletra.lwcomm.conn

enum class ConnectionType { TCP, SERIAL }
