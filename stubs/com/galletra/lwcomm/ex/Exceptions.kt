// Stand-in for the tool maker's communication library (not available): the errors a Client raises.
package com.galletra.lwcomm.ex

import com.galletra.lwcomm.Client
import java.io.IOException

/** The TCP link to [address] failed. */
class SocketException(val address: Any?, cause: Throwable? = null) : IOException("Socket error at $address", cause)

/** The serial link on [port] failed. */
class SerialPortException(val port: String, cause: Throwable? = null) : IOException("Serial port error on $port", cause)

/** [client] got no reply to a request in time. */
class ReplyTimeoutException(val client: Client?) : Exception("No reply from $client")
