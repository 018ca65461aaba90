package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.DriveTest
import com.galletra.cellclutch.model.enums.WlanError
import com.galletra.cellclutch.util.logOnError
import com.galletra.cellclutch.util.toIPv4Address
import com.galletra.lwcomm.Client
import com.galletra.lwcomm.enum_.ClutchNotificationLevel
import com.galletra.lwcomm.enum_.CommunicationType
import com.galletra.lwcomm.enum_.ComportDisconnectMode
import com.galletra.lwcomm.enum_.ComportIOType
import com.galletra.lwcomm.enum_.ComportServiceMode
import com.galletra.lwcomm.enum_.CompressResults
import com.galletra.lwcomm.enum_.DataInFlash
import com.galletra.lwcomm.enum_.EraseResult
import com.galletra.lwcomm.enum_.InfoType
import com.galletra.lwcomm.enum_.LWUnits
import com.galletra.lwcomm.enum_.ProdFamily
import com.galletra.lwcomm.enum_.TmaFile
import com.galletra.lwcomm.enum_.WlanAccessPoint
import com.galletra.lwcomm.enum_.WlanTxRate
import com.galletra.lwcomm.ex.SerialPortException
import com.galletra.lwcomm.ex.SocketException
import com.galletra.lwcomm.msg.ConnectReply
import com.galletra.lwcomm.msg.ConnectRequest
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import com.galletra.lwcomm.msg.GetResult1Request
import com.galletra.lwcomm.msg.GetSysSettingsReply
import com.galletra.lwcomm.msg.GetToolIdentReply
import com.galletra.lwcomm.msg.GetToolIdentRequest
import com.galletra.lwcomm.msg.GetWlanExReply
import com.galletra.lwcomm.msg.PostBluetoothReply
import com.galletra.lwcomm.msg.SetBluetoothRequest
import com.galletra.lwcomm.msg.SetCellClutchApplicationReply
import com.galletra.lwcomm.msg.SetCellClutchApplicationRequest
import com.galletra.lwcomm.msg.SetCellClutchSettingsReply
import com.galletra.lwcomm.msg.SetCellClutchSettingsRequest
import com.galletra.lwcomm.msg.SetEapCaRequest
import com.galletra.lwcomm.msg.SetEapClientCertRequest
import com.galletra.lwcomm.msg.SetResult1Request
import com.galletra.lwcomm.msg.SetSysSettingsReply
import com.galletra.lwcomm.msg.SetSysSettingsRequest
import com.galletra.lwcomm.msg.SetWlanExReply
import com.galletra.lwcomm.msg.SetWlanExRequest
import com.galletra.lwcomm.msg.SoftwareUpdateDataRequest
import com.galletra.lwcomm.msg.SoftwareUpdateEnableRequest
import com.galletra.lwcomm.msg.SoftwareUpdateExecuteRequest
import com.galletra.lwcomm.util.calculateCrc
import inet.ipaddr.HostName
import inet.ipaddr.ipv4.IPv4Address
import java.io.Closeable
import java.net.Inet4Address
import java.net.InetSocketAddress
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LiveWireRepository(private val exceptionFlow: MutableSharedFlow<Exception>,
        private val infoEventFlow: MutableSharedFlow<InfoEvent>)
    : Closeable {
    val clientObservers: MutableList<(Client?) -> Unit> = mutableListOf()
    val connectReplyObservers: MutableList<(ConnectReply?) -> Unit> = mutableListOf()
    val toolIdentObservers: MutableList<(GetToolIdentReply?) -> Unit> = mutableListOf()
    val setApplicationObservers: MutableList<(SetCellClutchApplicationReply?) -> Unit> = mutableListOf()
    val getApplicationObservers: MutableList<(GetCellClutchApplicationReply?) -> Unit> = mutableListOf()
    val setSettingsObservers: MutableList<(SetCellClutchSettingsReply?) -> Unit> = mutableListOf()
    val getSettingsObservers: MutableList<(GetCellClutchSettingsReply?) -> Unit> = mutableListOf()
    val setSysSettingsObservers: MutableList<(SetSysSettingsReply?) -> Unit> = mutableListOf()
    val getSysSettingsObservers: MutableList<(GetSysSettingsReply?) -> Unit> = mutableListOf()
    val setWlanObservers: MutableList<(SetWlanExReply?) -> Unit> = mutableListOf()
    val getWlanObservers: MutableList<(GetWlanExReply?) -> Unit> = mutableListOf()
    val postBluetoothObservers: MutableList<(PostBluetoothReply?) -> Unit> = mutableListOf()

    /**
     * Every assignment, including null and an unchanged value, calls all observers synchronously
     * on the assigning thread.
     */
    var client: Client? by Delegates.observable(null) { _, _, new ->
        clientObservers.forEach { it(new) }
    }
    var connectReply: ConnectReply? by Delegates.observable(null) { _, _, new ->
        connectReplyObservers.forEach { it(new) }
    }
    var toolIdent: GetToolIdentReply? by Delegates.observable(null) { _, _, new ->
        toolIdentObservers.forEach { it(new) }
    }
    var setApplication: SetCellClutchApplicationReply? by Delegates.observable(null) { _, _, new ->
        setApplicationObservers.forEach { it(new) }
    }
    var getApplication: GetCellClutchApplicationReply? by Delegates.observable(null) { _, _, new ->
        getApplicationObservers.forEach { it(new) }
    }
    var setSettings: SetCellClutchSettingsReply? by Delegates.observable(null) { _, _, new ->
        setSettingsObservers.forEach { it(new) }
    }
    var getSettings: GetCellClutchSettingsReply? by Delegates.observable(null) { _, _, new ->
        getSettingsObservers.forEach { it(new) }
    }
    var setSysSettings: SetSysSettingsReply? by Delegates.observable(null) { _, _, new ->
        setSysSettingsObservers.forEach { it(new) }
    }
    var getSysSettings: GetSysSettingsReply? by Delegates.observable(null) { _, _, new ->
        getSysSettingsObservers.forEach { it(new) }
    }
    var setWlan: SetWlanExReply? by Delegates.observable(null) { _, _, new ->
        setWlanObservers.forEach { it(new) }
    }
    var getWlan: GetWlanExReply? by Delegates.observable(null) { _, _, new ->
        getWlanObservers.forEach { it(new) }
    }
    var postBluetooth: PostBluetoothReply? by Delegates.observable(null) { _, _, new ->
        postBluetoothObservers.forEach { it(new) }
    }

    /**
     * Launched work runs on the JavaFX dispatcher, so property observers are called on the JavaFX
     * thread.
     */
    private val scope = CoroutineScope(Dispatchers.JavaFx)
    private val mutex = Mutex()
    /**
     * Resolved once when the repository is built. If conversion yields null, connect requests
     * carry a null address.
     */
    private val localAddress: IPv4Address? = Inet4Address.getLocalHost().hostAddress.toIPv4Address()

    fun connectTcp(address: String): Job = connect { Client.newTcpClient(address.toInetSocketAddress()) }
    fun connectSerial(portName: String): Job = connect { Client.newSerialClient(portName) }

    fun disconnect(): Job = scope.launch {
        try {
            mutex.withLock {
                // Captured before clear() nulls the client. The event is sent only if something
                // was actually connected.
                val connectionDescription = client?.connectionDescription

                clear()

                if (connectionDescription != null) {
                    infoEventFlow.emit(DisconnectedEvent(connectionDescription))
                }
            }
        }
        catch (ex: Exception) {
            logger.warn("Failed to disconnect", ex)
            exceptionFlow.emit(ex)
        }
    }.logOnError(logger)

    fun fetchToolIdent(): Job = scope.launch {
        try {
            // Without a connection this does nothing and reports no error.
            val client = client ?: return@launch

            toolIdent = client.getToolIdent(GetToolIdentRequest(3u))
        }
        catch (ex: Exception) {
            logger.warn("Failed to fetch tool ident", ex)
            exceptionFlow.emit(ex.disconnectOnConnectionError())
        }
    }.logOnError(logger)

    /**
     * Throws IllegalStateException when not connected. Errors are rethrown after logging, without
     * disconnecting and without updating the getSettings property.
     */
    suspend fun getSettings(): GetCellClutchSettingsReply {
        try {
            val client = checkNotNull(client)

            return client.getCellClutchSettings()
        }
        catch (ex: Exception) {
            logger.warn("Failed to read settings from tool", ex)
            throw ex
        }
    }

    suspend fun getSystemSettings(): GetSysSettingsReply {
        try {
            val client = checkNotNull(client)

            return client.getSystemSettings()
        }
        catch (ex: Exception) {
            logger.warn("Failed to read system settings from tool", ex)
            throw ex
        }
    }

    fun readGlobalSettings(emitEvent: Boolean = true): Unit {
        scope.launch {
            try {
                val client = client ?: return@launch

                // The reads run in sequence. If the system settings read fails, getSettings has
                // already been replaced.
                getSettings = client.getCellClutchSettings()
                getSysSettings = client.getSystemSettings()

                if (!emitEvent) return@launch
                infoEventFlow.emit(SettingsReadEvent(client.connectionDescription))
            }
            catch (ex: Exception) {
                logger.warn("Failed to read settings from tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    suspend fun getApplication(): GetCellClutchApplicationReply {
        try {
            val client = checkNotNull(client)

            return client.getCellClutchApplication()
        }
        catch (ex: Exception) {
            logger.warn("Failed to read application from tool", ex)
            throw ex
        }
    }

    fun readApplication(emitEvent: Boolean = true): Unit {
        scope.launch {
            try {
                val client = client ?: return@launch

                getApplication = client.getCellClutchApplication()

                if (!emitEvent) return@launch
                infoEventFlow.emit(SettingsReadEvent(client.connectionDescription))
            }
            catch (ex: Exception) {
                logger.warn("Failed to read application from tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    fun readWlan(emitEvent: Boolean = true): Unit {
        scope.launch {
            try {
                val client = client ?: return@launch

                getWlan = client.getWlanEx()

                if (!emitEvent) return@launch
                infoEventFlow.emit(WlanSettingsReadEvent(client.connectionDescription))
            }
            catch (ex: Exception) {
                logger.warn("Failed to read WLAN settings from tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    fun writeGlobalSettings(productInformation: ProductInformation,
            generalSettings: GeneralSettings, advancedSettings: AdvancedSettings,
            serviceSettings: ServiceSettings) {
        scope.launch {
            try {
                val client = client ?: return@launch

                setSysSettings = client.setSystemSettings(SetSysSettingsRequest(
                    false,
                    false,
                    false,
                    false,
                    serviceSettings.disablePciSetup,
                    serviceSettings.useFastRateSpeed,
                    0u,
                    0u,
                    10u,
                    ComportIOType.DISABLED,
                    ComportServiceMode.PSC,
                    ComportDisconnectMode.DISCONNECT,
                    advancedSettings.multiToolCom,
                    CommunicationType.AUTO,
                    LWUnits.NEWTON_METER,
                    productInformation.toolId.toUInt(),
                    productInformation.ambiguousId,
                    DataInFlash.NOT_STORED,
                    CompressResults.COMPRESS,
                    ProdFamily.NON_TIGHTENING,
                    if (productInformation.driveTest == DriveTest.TORQUE_TRANSDUCER)
                        ClutchNotificationLevel.OFF
                    else generalSettings.notifications))

                // Cell clutch settings are written only when an inactivity timeout is set.
                // Otherwise only the system settings above are sent.
                generalSettings.inactivityTimeout?.let { inactivityTimeout ->
                    client.setCellClutchSettings(SetCellClutchSettingsRequest(
                        forwardPsc = generalSettings.forwardPsc,
                        reversePsc = generalSettings.reversePsc,
                        trackingGraph = generalSettings.trackingGraph,

                        decideTime = advancedSettings.decideTime,
                        skipStageTime = advancedSettings.skipStageTime?.toUInt(),
                        zeroTime = advancedSettings.zeroTime?.toUInt(),

                        jobCountType = advancedSettings.jobCountType,
                        inactivityTimeout = inactivityTimeout.toUInt(),
                        afterBatchState = advancedSettings.afterBatchState))
                }
            }
            catch (ex: Exception) {
                logger.warn("Failed to write settings to tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    fun writeApplication(forwardApp: ForwardApplication, reverseApp: ReverseApplication) {
        scope.launch {
            try {
                val client = client ?: return@launch
                // Forward phases use numbers 1–7 and reverse phases 8–14. The tightening phase is
                // the sixth of each group and the after-clutch phase the seventh.
                val reply = client.setCellClutchApplication(SetCellClutchApplicationRequest(
                    forwardApp.phase1.toLW(1u),
                    forwardApp.phase2.toLW(2u),
                    forwardApp.phase3.toLW(3u),
                    forwardApp.phase4.toLW(4u),
                    forwardApp.phase5.toLW(5u),

                    forwardApp.tighteningPhase.toLW(6u),
                    forwardApp.afterClutchPhase.toLW(7u),

                    reverseApp.phase1.toLW(8u),
                    reverseApp.phase2.toLW(9u),
                    reverseApp.phase3.toLW(10u),
                    reverseApp.phase4.toLW(11u),
                    reverseApp.phase5.toLW(12u),

                    reverseApp.tighteningPhase.toLW(13u),
                    reverseApp.afterClutchPhase.toLW(14u)))

                // A rejected write is reported without disconnecting, and setApplication keeps its
                // previous value.
                if (reply.writeFailed)
                    throw InvalidApplicationException("Application contains invalid values")

                // The event is emitted before setApplication observers are notified.
                infoEventFlow.emit(SettingsWrittenEvent(client.connectionDescription))
                setApplication = reply
            }
            catch (ex: Exception) {
                logger.warn("Failed to write application to tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    fun writeWlan(settings: WifiSettings) {
        scope.launch {
            try {
                val client = client ?: return@launch

                val request = SetWlanExRequest(
                    ssid = settings.ssid,
                    subnetAddr = WlanAccessPoint.BT_WLAN_AP_ANY,
                    subnetMask = 0u,
                    roamingEnable = true,
                    security = settings.security.toLW(),
                    powerMode = settings.transmitPower.toLW(),
                    wepKey = "",
                    txRate = WlanTxRate.BT_WLAN_TXRATE_NONE,
                    dhcpEnable = settings.dhcp,
                    ipConfigNet = settings.transport.toLW(),
                    dupAddrDetectTransmits = !settings.ipConflictDetection,
                    ipAddr = settings.ipv4Address,
                    ipMask = settings.ipv4Mask,
                    ipGateway = settings.ipv4Gateway,
                    regulatoryDomain = settings.regDomain.toLW(),
                    hostName = settings.hostName,
                    channels1 = settings.channelMode.toLWChannels1(settings.channels),
                    bands = settings.wlanStandard.toLW(
                        settings.wlanBands.takeIf { settings.channelMode == ChannelMode.AUTO }?.toList()),
                    roamingAggressiveness = settings.roamingAggressiveness.toLW(),
                    txDelay = 0u,
                    channels2 = settings.channelMode.toLWChannels2(settings.channels))
                // Keys are added to the finished request before it is sent.
                settings.setLWKeys(request)
                val reply = client.setWlanEx(request)

                // A null status or an unmapped code counts as success. Either way, setWlan is
                // updated with the reply below.
                reply.statusCodes?.let { WlanError.fromLW(it) }?.let {
                    infoEventFlow.emit(WlanErrorEvent(client.connectionDescription, it))
                } ?: run {
                    infoEventFlow.emit(WlanSettingsWrittenEvent(client.connectionDescription))
                }

                setWlan = reply
            }
            catch (ex: Exception) {
                logger.warn("Failed to write WLAN settings to tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    fun writeCert(settings: WifiSettings) {
        scope.launch {
            try {
                val client = client ?: return@launch
                var index: UShort = 0u

                // With no CA certificates the launch ends here, and no client certificate is
                // written either.
                val firstCaCert = settings.caCerts.firstOrNull() ?: return@launch
                // Only the first CA upload passes true, starting at index 0. The rest follow at
                // indexes 1, 2 and so on. Sizes are truncated to 16 bits.
                val caReply = client.setEapCa(SetEapCaRequest(index,
                    firstCaCert.data.size.toUShort(),
                    true,
                    firstCaCert.data))

                // If the first CA write fails, no further CA is sent, but the client certificate
                // step below still runs. Later CA uploads stop at the first failure.
                if (!caReply.writeFailed) {
                    for (caCert in settings.caCerts.drop(1)) {
                        index = index.inc().toUShort()

                        val reply = client.setEapCa(SetEapCaRequest(index,
                            caCert.data.size.toUShort(),
                            false,
                            caCert.data))

                        if (reply.writeFailed) {
                            break
                        }
                    }
                }

                settings.clientCert?.let { cert ->
                    client.setEapClientCert(SetEapClientCertRequest(
                        data = cert.data,
                        privateKey = cert.privateKey,
                        cipher = "aes256-cbc-sha256",
                        clientPassword = settings.password,
                        clientSize = cert.data.size.toUShort(),
                        validateServer = settings.validateCert,
                        serverCommonName = settings.serverName))

                    infoEventFlow.emit(CertificatesWrittenEvent(client.connectionDescription))
                } ?: run {
                    // Without a client certificate, empty data is still written so that the
                    // password, validation flag and server name reach the tool.
                    client.setEapClientCert(SetEapClientCertRequest(
                        data = ByteArray(0),
                        privateKey = ByteArray(0),
                        cipher = "",
                        clientPassword = settings.password,
                        clientSize = 0u,
                        validateServer = settings.validateCert,
                        serverCommonName = settings.serverName))

                    val exampleCertUrl = "https://docs.example/client-certificate"
                    infoEventFlow.emit(NoClientCertificateEvent(client.connectionDescription, exampleCertUrl))
                }
            }
            catch (ex: Exception) {
                logger.warn("Failed to upload certificates", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * With no client this returns without sending anything. Failures propagate to the caller. The
     * order must be enable, then data, then execute.
     */
    private suspend fun softwareUpload(data: ByteArray, type: TmaFile) {
        val client = client ?: return
        val size = data.size.toUInt()
        val crc = data.calculateCrc().toUInt()

        client.softwareUpdateEnable(SoftwareUpdateEnableRequest(size))

        // Offset of the current chunk, wrapping at 16 bits
        var offset: UShort = 0u

        // Each request carries at most 1022 bytes. A 3000-byte image goes out as 1022, 1022 and
        // 956 bytes at offsets 0, 1022 and 2044. Past 65535 bytes the offset wraps: after 65 full
        // chunks it is 66430 - 65536 = 894.
        data.toList().chunked(1022).forEach {
            client.softwareUpdateData(SoftwareUpdateDataRequest(offset, it))
            offset = (offset + it.size.toUInt()).toUShort()
        }

        // Size and CRC are each sent together with their bitwise complement. The CRC is cut to its
        // low 16 bits, and so is its complement.
        client.softwareUpdateExecute(SoftwareUpdateExecuteRequest(size,
            size.inv(),
            crc.toUShort(),
            crc.inv().toUShort(),
            type))
    }

    fun setBluetooth(bdAddr: ULong?, ipAddr: IPv4Address?) {
        scope.launch {
            try {
                val client = client ?: return@launch
                val reply = client.setBluetooth(SetBluetoothRequest(bdAddr = bdAddr, serverIp = ipAddr))
            }
            catch (ex: Exception) {
                logger.warn("Failed to set Bluetooth settings", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * Returns null when there is no client or when any request fails. Because this function does
     * not suspend, failures reach exceptionFlow through a launched coroutine.
     */
    fun getResults(erase: Boolean = true): Pair<List<TighteningResult>, Boolean>? {
        try {
            val client = client ?: return null

            var first = true
            var complete = true

            // Each step blocks the calling thread in runBlocking. The sequence stops at the first
            // reply flagged nullResult. Only the first request carries true. Because take() stops
            // after MAX_RESULTS items, no further request is sent and any remaining results stay
            // on the tool.
            val results = generateSequence {
                runBlocking<TighteningResult?> {
                    val reply = client.getResult1(GetResult1Request(first))
                    first = false
                    // Overwritten on every reply, including the final empty one, so the returned
                    // flag describes the last reply read.
                    complete = reply.complete

                    if (reply.nullResult) return@runBlocking null

                    // Each result is erased right after it is read and before the next request.
                    if (erase) {
                        client.setResult1(SetResult1Request(EraseResult.ERASE))
                    }

                    TighteningResult(reply)
                }
            }
                .take(MAX_RESULTS)
                .toList()

            scope.launch { infoEventFlow.emit(ResultsDownloadedEvent(client.connectionDescription)) }.logOnError(logger)

            return Pair(results, complete)
        }
        catch (ex: Exception) {
            logger.warn("Failed to get results from tool", ex)
            scope.launch { exceptionFlow.emit(ex.disconnectOnConnectionError()) }.logOnError(logger)
        }

        return null
    }

    /**
     * Closes the connection without clearing cached replies or emitting a disconnect event.
     */
    override fun close() {
        client?.close()
    }

    private fun connect(clientSupplier: suspend () -> Client): Job {
        return scope.launch {
            try {
                // The mutex serialises connect and disconnect, so clear() never runs against a
                // client that is half set up. The other operations do not take it.
                mutex.withLock {
                    val client = clientSupplier()
                    client.openObservers.add { open ->
                        if (!open && this@LiveWireRepository.client === client) {
                            disconnect()
                        }
                    }

                    // Assigned before the connect request, so client observers fire before
                    // connectReply is known. If the request throws, the client stays assigned
                    // unless the error is a connection error.
                    this@LiveWireRepository.client = client

                    this@LiveWireRepository.client?.let { connectedClient ->
                        connectReply = connectedClient.connect(ConnectRequest(
                            InfoType.PROD_FAMILY,
                            null,
                            localAddress,
                            connectedClient.localPort,
                            null,
                            null,
                            null,
                            CONTROLLER_NAME,
                            null,
                            null,
                            null))

                        infoEventFlow.emit(ConnectedEvent(connectedClient.connectionDescription))
                    }
                }
            }
            catch (ex: Exception) {
                logger.warn("Failed to connect", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * The client is closed before the cached replies are reset. Each reset notifies its observers
     * with null.
     */
    private fun clear() {
        client?.close()
        client = null
        connectReply = null
        toolIdent = null
        setApplication = null
        getApplication = null
        setSettings = null
        getSettings = null
        setSysSettings = null
        getSysSettings = null
        setWlan = null
        getWlan = null
    }

    /**
     * Only socket and serial port failures drop the connection. Other errors, such as an invalid
     * application or a missing client in checkNotNull, leave it open. The same exception is
     * returned so callers can emit it in one expression.
     */
    private fun Exception.disconnectOnConnectionError(): Exception {
        if (this is SocketException || this is SerialPortException) {
            disconnect()
        }

        return this
    }

    private fun String.toInetSocketAddress(): InetSocketAddress {
        // asInetSocketAddress() yields null for input it cannot resolve to a socket address, which
        // is turned into an exception here.
        return HostName(this.addDefaultPort()).asInetSocketAddress() ?: throw
            InvalidInetSocketAddressException(this, "The string '$this' is an invalid socket address.")
    }

    private fun String.addDefaultPort(): String {
        return if (substringAfterLast(':', "").toIntOrNull() != null) this else this + ":$DEFAULT_TCP_PORT"
    }

    companion object {
        private const val DEFAULT_TCP_PORT = 4001
        private const val MAX_RESULTS = 1024
        private const val CONTROLLER_NAME = "CellClutch"
    }
}
