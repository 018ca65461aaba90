// Stand-in for the tool maker's communication library (not available): a connection to the tool over
// TCP or a serial line. Wire format (own choice): one JSON object per line, {"id":n,"type":"…","body":{…}}
// for a request and its reply (same id), {"type":"…","body":{…}} without id for what the tool sends unasked.
package com.galletra.lwcomm

import com.fazecast.jSerialComm.SerialPort
import com.galletra.lwcomm.conn.ConnectionType
import com.galletra.lwcomm.ex.ReplyTimeoutException
import com.galletra.lwcomm.ex.SerialPortException
import com.galletra.lwcomm.ex.SocketException
import com.galletra.lwcomm.msg.*
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.serialization.json.*
import kotlinx.serialization.serializer
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class Client private constructor(
    val connectionDescription: String,
    val connectionType: ConnectionType,
    val localPort: UShort?,
    input: InputStream,
    private val output: OutputStream,
    private val closeLink: () -> Unit,
    private val linkError: (Throwable?) -> Exception,
) : Closeable {
    /** Told false when the link fails; not on close(). */
    val openObservers: MutableList<(Boolean) -> Unit> = CopyOnWriteArrayList()

    private val closed = AtomicBoolean(false)
    private val done = CompletableDeferred<Unit>()
    private val nextId = AtomicInteger()
    private val pending = ConcurrentHashMap<Int, CompletableDeferred<JsonElement>>()
    private val posts = Channel<PostBluetoothReply>(Channel.UNLIMITED)

    /** The tool's status, polled every second while the link is open. */
    val keepAliveFlow: Flow<GetStatusReply>? = flow {
        while (!closed.get()) {
            val status = try { call<Unit, GetStatusReply>("getStatus", Unit) }
                catch (ex: CancellationException) { throw ex }
                catch (ex: Exception) { null }
            status?.let { emit(it) }
            withTimeoutOrNull(KEEP_ALIVE_MS) { done.await() }
        }
    }

    /** What the tool sends unasked. */
    val postBluetoothFlow: Flow<PostBluetoothReply>? = posts.receiveAsFlow()

    init {
        thread(isDaemon = true, name = "lwcomm $connectionDescription") {
            val failure = try {
                input.bufferedReader().lineSequence().forEach(::received)
                null
            } catch (ex: Exception) { ex }
            if (shutDown()) {
                val ex = linkError(failure)
                pending.values.forEach { it.completeExceptionally(ex) }
                openObservers.forEach { it(false) }
            }
        }
    }

    private fun received(line: String) {
        val message = runCatching { JSON.parseToJsonElement(line).jsonObject }.getOrNull() ?: return
        val body = message["body"] ?: JsonObject(emptyMap())
        val id = message["id"]?.jsonPrimitive?.intOrNull
        if (id != null) pending.remove(id)?.complete(body)
        else if (message["type"]?.jsonPrimitive?.contentOrNull == "postBluetooth")
            posts.trySend(JSON.decodeFromJsonElement(body))
    }

    private suspend inline fun <reified Q, reified R> call(type: String, request: Q): R {
        if (closed.get()) throw linkError(null)
        val id = nextId.incrementAndGet()
        val reply = CompletableDeferred<JsonElement>()
        pending[id] = reply
        try {
            val line = buildJsonObject {
                put("id", id)
                put("type", type)
                put("body", JSON.encodeToJsonElement(serializer<Q>(), request))
            }.toString() + "\n"
            withContext(Dispatchers.IO) {
                try {
                    synchronized(output) { output.write(line.toByteArray()); output.flush() }
                } catch (ex: Exception) { throw linkError(ex) }
            }
            val body = withTimeoutOrNull(REPLY_TIMEOUT_MS) { reply.await() } ?: throw ReplyTimeoutException(this)
            return JSON.decodeFromJsonElement(serializer<R>(), body)
        } finally {
            pending.remove(id)
        }
    }

    suspend fun connect(request: ConnectRequest): ConnectReply = call("connect", request)
    suspend fun getToolIdent(request: GetToolIdentRequest): GetToolIdentReply = call("getToolIdent", request)
    suspend fun getCellClutchSettings(): GetCellClutchSettingsReply = call("getCellClutchSettings", Unit)
    suspend fun setCellClutchSettings(request: SetCellClutchSettingsRequest): SetCellClutchSettingsReply =
        call("setCellClutchSettings", request)
    suspend fun getSystemSettings(): GetSysSettingsReply = call("getSystemSettings", Unit)
    suspend fun setSystemSettings(request: SetSysSettingsRequest): SetSysSettingsReply =
        call("setSystemSettings", request)
    suspend fun getCellClutchApplication(): GetCellClutchApplicationReply = call("getCellClutchApplication", Unit)
    suspend fun setCellClutchApplication(request: SetCellClutchApplicationRequest): SetCellClutchApplicationReply =
        call("setCellClutchApplication", request)
    suspend fun getWlanEx(): GetWlanExReply = call("getWlanEx", Unit)
    suspend fun setWlanEx(request: SetWlanExRequest): SetWlanExReply = call("setWlanEx", request)
    suspend fun setBluetooth(request: SetBluetoothRequest): SetBluetoothReply = call("setBluetooth", request)
    suspend fun softwareUpdateEnable(request: SoftwareUpdateEnableRequest): SoftwareUpdateReply =
        call("softwareUpdateEnable", request)
    suspend fun softwareUpdateData(request: SoftwareUpdateDataRequest): SoftwareUpdateReply =
        call("softwareUpdateData", request)
    suspend fun softwareUpdateExecute(request: SoftwareUpdateExecuteRequest): SoftwareUpdateReply =
        call("softwareUpdateExecute", request)
    suspend fun getCellClutchResultErase(): GetCellClutchResultEraseReply = call("getCellClutchResultErase", Unit)
    suspend fun getCellClutchResultKeep(request: GetCellClutchResultKeepRequest): GetCellClutchResultKeepReply =
        call("getCellClutchResultKeep", request)

    /** Ends the link and both flows, once; tells the openObservers nothing. */
    override fun close() {
        shutDown()
    }

    private fun shutDown(): Boolean {
        if (!closed.compareAndSet(false, true)) return false
        runCatching(closeLink)
        done.complete(Unit)
        posts.close()
        return true
    }

    override fun toString() = connectionDescription

    companion object {
        const val REPLY_TIMEOUT_MS = 3000L
        const val KEEP_ALIVE_MS = 1000L
        val JSON = Json { ignoreUnknownKeys = true; encodeDefaults = true }

        suspend fun newTcpClient(address: InetSocketAddress): Client = withContext(Dispatchers.IO) {
            val socket = Socket()
            try {
                socket.connect(address, REPLY_TIMEOUT_MS.toInt())
            } catch (ex: Exception) {
                socket.close()
                throw SocketException(address, ex)
            }
            Client("${address.hostString}:${address.port}", ConnectionType.TCP, socket.localPort.toUShort(),
                socket.getInputStream(), socket.getOutputStream(), socket::close) { SocketException(address, it) }
        }

        suspend fun newSerialClient(portName: String): Client = withContext(Dispatchers.IO) {
            val port = SerialPort.getCommPort(portName)
            port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY)
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0)
            if (!port.openPort()) throw SerialPortException(portName)
            Client(portName, ConnectionType.SERIAL, null, port.inputStream, port.outputStream,
                { port.closePort() }) { SerialPortException(portName, it) }
        }
    }
}
