/*
 * Keeps one connection to a tool, over TCP or a serial port, and runs requests on it as coroutines
 * on the JavaFX thread. Each request's last reply is stored in an observable property, and every
 * assignment hands the new value, including null, to that property's observer list. Connect and
 * disconnect take a mutex so they run one at a time. Other calls check the current client and
 * store the reply or emit an event. Failures go to exceptionFlow, and socket or serial-port
 * failures also trigger a disconnect. Certificates are sent through the enable, data and execute
 * software-update messages.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.cellclutch.model.enums.WlanError
import com.galletra.cellclutch.util.caCert
import com.galletra.cellclutch.util.clientCert
import com.galletra.cellclutch.util.clientKey
import com.galletra.cellclutch.util.hashPem
import com.galletra.cellclutch.util.logOnError
import com.galletra.cellclutch.util.toIPv4Address
import com.galletra.lwcomm.Client
import com.galletra.lwcomm.enum_.InfoType
import com.galletra.lwcomm.enum_.TmaFile
import com.galletra.lwcomm.enum_.WlanAccessPoint
import com.galletra.lwcomm.enum_.WlanTxRate
import com.galletra.lwcomm.ex.SerialPortException
import com.galletra.lwcomm.ex.SocketException
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.ConnectReply
import com.galletra.lwcomm.msg.ConnectRequest
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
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
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.properties.Delegates
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Rotation is carried only in the sign of the speed: FWD sends the magnitude, anything else its
 * negative, so speed -300 with FWD becomes 300 and speed 300 in reverse becomes -300. Angle and
 * duration are cut to 16 bits and read as unsigned, so -1 is sent as 65535.
 */
fun NonTighteningPhase.toLW(number: UByte) = CellClutchApplicationPhase(
    number, 0u, (if (rotation == Rotation.FWD) abs(speed) else -abs(speed)).toShort(), angle.toShort().toUShort(), duration.toShort().toUShort()
).also {
    it.active = active
    it.condition = condition.toLW()
}

/**
 * Same encoding as the non-tightening phase, but the limits are sent in the angle and duration
 * slots and limitType becomes the phase condition.
 */
fun TighteningPhase.toLW(number: UByte) = CellClutchApplicationPhase(
    number, 0u, (if (rotation == Rotation.FWD) abs(speed) else -abs(speed)).toShort(), angleLimit.toShort().toUShort(), durationLimit.toShort().toUShort()
).also {
    it.active = active
    it.condition = limitType.toLW()
}

/**
 * Failures are pushed to exceptionFlow and user-facing notifications to infoEventFlow.
 * infoEventFlow is internal so jobs in this module that take the repository can emit on it as
 * well.
 */
class LiveWireRepository(private val exceptionFlow: MutableSharedFlow<Exception>,
        internal val infoEventFlow: MutableSharedFlow<InfoEvent>)
    : Closeable {
    /**
     * Each list is walked in insertion order by the matching property's setter, on whatever thread
     * made the assignment. For coroutines in scope that is the JavaFX thread.
     */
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
     * Every assignment notifies observers first. Only a non-null client also starts a keep-alive
     * job and a Bluetooth-post collection job, so each newly assigned client gets its own pair.
     * Assigning null, as clear() does, only notifies.
     */
    var client: Client? by Delegates.observable(null) { _, _, new ->
        clientObservers.forEach { it(new) }
        new?.let { c -> scope.launch { KeepAliveCollectionJob(c, this@LiveWireRepository)() }.logOnError(logger) }
        new?.let { c -> scope.launch { PostBluetoothCollectionJob(c, this@LiveWireRepository)() }.logOnError(logger) }
    }
    /**
     * Delegates.observable calls back on every set, even when the new value equals the old one, so
     * observers see repeated identical replies.
     */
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
     * Every launch in this class runs on the JavaFX application thread, so the JavaFX toolkit must
     * be running for any request to execute.
     */
    internal val scope = CoroutineScope(Dispatchers.JavaFx)
    /**
     * Guards only connect and disconnect. Reads, writes and getResults do not take it.
     */
    private val mutex = Mutex()
    /**
     * Resolved once, when the repository is built, and sent in every ConnectRequest. It is
     * nullable because the string conversion may not give an IPv4 address.
     */
    private val localAddress: IPv4Address? = Inet4Address.getLocalHost().hostAddress.toIPv4Address()

    /**
     * The address is parsed inside connect's coroutine, so a malformed address ends up on
     * exceptionFlow instead of being thrown to the caller.
     */
    fun connectTcp(address: String): Job = connect { Client.newTcpClient(address.toInetSocketAddress()) }
    fun connectSerial(portName: String): Job = connect { Client.newSerialClient(portName) }

    /**
     * The connection description is read before clear() drops the client, so the event can still
     * name the connection. No event is emitted when nothing was connected. Errors here are emitted
     * as they are, because routing them through disconnectOnConnectionError would call disconnect
     * again.
     */
    fun disconnect(): Job = scope.launch {
        try {
            mutex.withLock {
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

    /**
     * With no client this returns silently with no event. The reply replaces toolIdent and
     * notifies its observers.
     */
    fun fetchToolIdent(): Job = scope.launch {
        try {
            val client = client ?: return@launch

            toolIdent = client.getToolIdent(GetToolIdentRequest(3u))
        }
        catch (ex: Exception) {
            logger.warn("Failed to fetch tool ident", ex)
            exceptionFlow.emit(ex.disconnectOnConnectionError())
        }
    }.logOnError(logger)

    /**
     * These suspend getters throw IllegalStateException from checkNotNull when no client is set.
     * They log and rethrow every failure, and they neither store the reply nor disconnect, so the
     * caller decides what happens next.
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

    /**
     * The two reads run in order. If the system-settings read fails, getSettings already holds the
     * new cell clutch settings while getSysSettings keeps its old value. With emitEvent false, the
     * properties still update and notify, but no SettingsReadEvent is sent.
     */
    fun readGlobalSettings(emitEvent: Boolean = true): Unit {
        scope.launch {
            try {
                val client = client ?: return@launch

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

    /**
     * Emits the same SettingsReadEvent as readGlobalSettings, so collectors cannot tell from the
     * event type which read finished.
     */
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

    /**
     * Unlike the launched writers, this suspends in the caller's coroutine. It returns silently
     * without a client and never rethrows: failures are logged and emitted.
     */
    suspend fun writeGlobalSettings(
        generalSettings: GeneralSettings,
        advancedSettings: AdvancedSettings,
        productInformation: ProductInformation,
        serviceSettings: ServiceSettings,
    ) {
        try {
            val client = client ?: return

            // A disabled double hit or batch is sent as 0 in place of its stored count.
            client.setCellClutchSettings(
                SetCellClutchSettingsRequest(
                    generalSettings.operationMode.toLW(), generalSettings.workLight.toLW(), generalSettings.buzzer.toLW(),
                    generalSettings.brake.toLW(), generalSettings.slowStart.toLW(),
                    generalSettings.statusLight.toLW(), generalSettings.enableRotation.toLW(), generalSettings.revOkNokIndication.toLW(),
                    advancedSettings.restartDelay.toShort().toUShort(),
                    if (advancedSettings.doubleHitActive) advancedSettings.doubleHit.toShort().toUShort() else 0u,
                    productInformation.note, productInformation.customName,
                    if (advancedSettings.batchActive) advancedSettings.batchCount.toShort().toUShort() else 0u,
                    advancedSettings.batchTimeout.toShort().toUShort(),
                    serviceSettings.serviceWarningDefault.toUInt(), serviceSettings.calibrationWarningDefault.toUInt()
                )
            ).also { setSettings = it }

            // This runs only after the settings write has succeeded and setSettings has been
            // stored, so a failure here leaves the first write recorded. The timeout is in minutes
            // and goes out in seconds: 30 becomes 1800. Values are kept modulo 65536, so 1093
            // minutes (65580 s) is sent as 44.
            client.setSystemSettings(
                SetSysSettingsRequest(advancedSettings.toolOffTimeOut.minutes.inWholeSeconds.toInt().toShort().toUShort())
            ).also { setSysSettings = it }

            infoEventFlow.emit(SettingsWrittenEvent(client.connectionDescription))
        } catch (ex: Exception) {
            logger.warn("Failed to write settings to tool", ex)
            exceptionFlow.emit(ex.disconnectOnConnectionError())
        }
    }

    /**
     * Phases are numbered 1–14 in a fixed layout. Forward phases 1–5, tightening and after-clutch
     * use 1–7, and the reverse ones use 8–14 in the same order.
     */
    fun writeApplication(forwardApp: ForwardApplication, reverseApp: ReverseApplication) {
        scope.launch {
            try {
                val client = client ?: return@launch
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

                // A reply flagged writeFailed turns into InvalidApplicationException. That is
                // neither a socket nor a serial-port error, so the connection stays open and
                // setApplication keeps its previous value.
                if (reply.writeFailed)
                    throw InvalidApplicationException("Application contains invalid values")

                infoEventFlow.emit(SettingsWrittenEvent(client.connectionDescription))
                setApplication = reply
            }
            catch (ex: Exception) {
                logger.warn("Failed to write application to tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * Several request fields are fixed instead of taken from settings: any access point, subnet
     * mask 0, roaming on, an empty WEP key, no TX rate and a TX delay of 0.
     */
    fun writeWlan(settings: WifiSettings) {
        scope.launch {
            try {
                val client = client ?: return@launch

                // The band list is passed only when channelMode is AUTO. In every other mode null
                // goes to wlanStandard.toLW, and the channel sets come from channelMode instead.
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
                // The keys are written into the finished request by the settings object, after
                // construction.
                settings.setLWKeys(request)
                val reply = client.setWlanEx(request)

                // If the status codes map to a WlanError, a WlanErrorEvent is emitted. Otherwise a
                // written event is emitted. setWlan stores the reply in both cases.
                with(WlanError) { reply.statusCodes.fromLW() }?.let {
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

    /**
     * All three PEM parts are extracted before anything is uploaded, so a wrong password or
     * unreadable certificate sends nothing. If an upload fails partway through, the files already
     * sent stay sent.
     */
    fun writeCert(settings: WifiSettings) {
        scope.launch {
            try {
                val clientCert = clientCert(settings.cert, settings.certPassword)
                val clientKey = clientKey(settings.cert, settings.certPassword)
                val serverCert = caCert(settings.cert, settings.certPassword)

                // Each file is uploaded, followed by its checksum
                softwareUpload(clientCert.encodeToByteArray(), TmaFile.CELLCLUTCH_CLIENT_CERT)
                softwareUpload(clientCert.hashPem().encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)

                softwareUpload(clientKey.encodeToByteArray(), TmaFile.CELLCLUTCH_CLIENT_PRIVATE_KEY)
                softwareUpload(clientKey.hashPem().encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)

                softwareUpload(serverCert.encodeToByteArray(), TmaFile.CELLCLUTCH_ROOT_CERT)
                softwareUpload(serverCert.hashPem().encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)
            } catch (ex: Exception) {
                logger.warn("Failed to write certificates to tool", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * Without a client this returns silently, so writeCert carries on and reports no error. Each
     * file goes through enable with the total size, then the data chunks, then execute. Execute
     * repeats the size and the low 16 bits of the CRC, each next to its bitwise complement.
     */
    private suspend fun softwareUpload(data: ByteArray, type: TmaFile) {
        val client = client ?: return
        val size = data.size.toUInt()
        val crc = data.calculateCrc().toUInt()

        client.softwareUpdateEnable(SoftwareUpdateEnableRequest(size))

        // Offset of the current chunk, wrapping at 16 bits
        var offset: UShort = 0u

        // Each Byte is boxed into a list so chunked can split the data into 1022-byte pieces. 2500
        // bytes go out as chunks of 1022, 1022 and 456 at offsets 0, 1022 and 2044.
        data.toList().chunked(1022).forEach {
            client.softwareUpdateData(SoftwareUpdateDataRequest(offset, it))
            offset = (offset + it.size.toUInt()).toUShort()
        }

        client.softwareUpdateExecute(SoftwareUpdateExecuteRequest(size,
            size.inv(),
            crc.toUShort(),
            crc.inv().toUShort(),
            type))
    }

    /**
     * Null values are passed straight into the request. The reply is not stored and emits no
     * event.
     */
    fun setBluetooth(bdAddr: ULong?, ipAddr: IPv4Address?) {
        scope.launch {
            try {
                val client = client ?: return@launch
                client.setBluetooth(SetBluetoothRequest(bdAddr = bdAddr, serverIp = ipAddr))
            }
            catch (ex: Exception) {
                logger.warn("Failed to set Bluetooth settings", ex)
                exceptionFlow.emit(ex.disconnectOnConnectionError())
            }
        }.logOnError(logger)
    }

    /**
     * Returns null when there is no client. A failed request ends the download, which is then
     * reported as incomplete. Because this function does not suspend, other failures reach
     * exceptionFlow through a launched coroutine.
     */
    fun getResults(erase: Boolean = true): Pair<List<TighteningResult>, Boolean>? {
        // The download runs in the caller's thread, not in scope.
        try {
            val client = client ?: return null

            // These mutable boxes are shared with GetResultsAction, which can update them across
            // calls. complete starts true and is read only after the sequence has finished.
            val first = Ref.BooleanRef().apply { element = true }
            val complete = Ref.BooleanRef().apply { element = true }

            // generateSequence keeps calling the action until it returns null. take caps the
            // download at MAX_RESULTS, so a tool with more stored results returns only the first
            // 1024.
            val results = generateSequence(GetResultsAction(erase, client, first, complete))
                .take(MAX_RESULTS)
                .toList()

            // Emitted for every download that did not throw, including incomplete ones, so
            // collectors need the returned flag to tell the two apart.
            scope.launch { infoEventFlow.emit(ResultsDownloadedEvent(client.connectionDescription)) }.logOnError(logger)

            return Pair(results, complete.element)
        }
        catch (ex: Exception) {
            logger.warn("Failed to get results from tool", ex)
            scope.launch { exceptionFlow.emit(ex.disconnectOnConnectionError()) }.logOnError(logger)
        }

        return null
    }

    /**
     * Only closes the client. The reply properties keep their values and no observer is notified.
     */
    override fun close() {
        client?.close()
    }

    /**
     * The open observer acts only while this client is still the current one, so a close
     * notification from a replaced client is ignored. The client is assigned before the handshake,
     * so its observers and background jobs start before ConnectRequest is sent.
     */
    private fun connect(clientSupplier: suspend () -> Client): Job {
        return scope.launch {
            try {
                mutex.withLock {
                    val client = clientSupplier()
                    client.openObservers.add { open ->
                        if (!open && this@LiveWireRepository.client === client) {
                            ConnectionStateHandler(this@LiveWireRepository, client)(open)
                        }
                    }

                    this@LiveWireRepository.client = client

                    // This reads the property again instead of the local value. If something
                    // cleared the client during assignment, the handshake and ConnectedEvent are
                    // skipped.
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

                        // Emitted only after connect has returned a reply and stored it in
                        // connectReply.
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
     * Each property assignment notifies its observers with null, so the UI sees the client
     * disappear first, then every cached reply. postBluetooth is not among the properties reset
     * here.
     */
    internal fun clear() {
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
     * Only socket and serial-port failures start a disconnect. That disconnect is launched and not
     * awaited, so it may finish after the exception has been emitted. The same exception is
     * returned for emitting.
     */
    private fun Exception.disconnectOnConnectionError(): Exception {
        if (this is SocketException || this is SerialPortException) {
            disconnect()
        }

        return this
    }

    private fun String.toInetSocketAddress(): InetSocketAddress {
        return HostName(this.addDefaultPort()).asInetSocketAddress() ?: throw
            InvalidInetSocketAddressException(this, "The string '$this' is an invalid socket address.")
    }

    private fun String.addDefaultPort(): String {
        // The text after the last colon decides: "host:80" is kept as it is. "host" and "host:abc"
        // have no numeric suffix, so ":4001" is appended to each.
        return if (substringAfterLast(':', "").toIntOrNull() != null) this else this + ":$DEFAULT_TCP_PORT"
    }

    /**
     * CONTROLLER_NAME is the name sent in every ConnectRequest. MAX_RESULTS bounds one getResults
     * call.
     */
    companion object {
        private const val DEFAULT_TCP_PORT = 4001
        private const val MAX_RESULTS = 1024
        private const val CONTROLLER_NAME = "CellClutch"
    }
}
