// Stand-in for the clutch tool (a device, not part of this project): serves the protocol of the
// com.galletra.lwcomm stand-in on 127.0.0.1 and, if asked, on a serial device, so the program can run
// without a tool. It keeps what is written to it in memory and answers reads with it.
// Usage: StandInTool [--port N (default 4001, 0 = any)] [--serial PATH] [--identity FILE] [--results FILE]
// Rejection rule: an application write is refused (writeFailed) if an active phase has a |speed|
// outside the identity's toolSpeedMin..toolSpeedMax.
package com.galletra.standin

import com.galletra.lwcomm.Client.Companion.JSON
import com.galletra.lwcomm.enum_.*
import com.galletra.lwcomm.msg.*
import com.galletra.lwcomm.util.calculateCrc
import inet.ipaddr.IPAddressString
import inet.ipaddr.MACAddressString
import inet.ipaddr.ipv4.IPv4Address
import kotlinx.serialization.json.*
import kotlinx.serialization.serializer
import org.threeten.extra.YearWeek
import java.io.*
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Properties
import kotlin.concurrent.thread
import kotlin.math.abs

class StandInTool(
    identityFile: File = File("stubs/standin/identity.properties"),
    resultsFile: File = File("stubs/standin/results.csv"),
) {
    /** The identity read from identityFile; may be changed while running. */
    val identity = Properties().apply { identityFile.reader().use(::load) }
    private val results = resultsFile.readLines().drop(1).filter { it.isNotBlank() }.map { line ->
        val v = line.split(',').map { it.trim() }
        JSON.encodeToJsonElement(GetCellClutchResultKeepReply(v[0].toUInt(), v[1].toUShort(), v[2].toShort(),
            v[3].toUShort(), v[4].toUByte(), v[5].toUByte(), v[6].toUByte()))
    }.toMutableList()
    private var keepCursor = 0
    private var settings = encode(GetCellClutchSettingsReply(CellClutchOperationMode.STANDALONE,
        CellClutchWorkLight.BRIGHT, true, true, CellClutchSlowStart.NORMAL, CellClutchStatusLight.BRIGHT,
        CellClutchEnableRotation.BOTH, false, 0u, 0u, "", "", 0u, 0u, 0u, 0u))
    private var sysSettings = encode(GetSysSettingsReply(600u, null))
    private var application = encode((1..14).map {
        CellClutchApplicationPhase(it.toUByte(), 0u, if (it <= 7) 500 else -500, 0u, 1000u)
    }.let { p -> GetCellClutchApplicationReply(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9],
        p[10], p[11], p[12], p[13]) })
    /** As a tool that was never set up reports it: zero addresses, DHCP, no security, 802.11b/g/n, automatic channels. */
    private var wlan = IPv4Address(0).let { zero ->
        GetWlanExReply("", "", true, zero, zero, zero, WlanTransport.BT_WLAN_SETTINGS_TRANSPORT_TCP, false,
            WlanSecurity.BT_WLAN_SEC_NONE, abgnMode = listOf(WlanMode.BT_WLAN_MODE_B, WlanMode.BT_WLAN_MODE_G,
                WlanMode.BT_WLAN_MODE_N), transmitPower = WlanTransmitPower.BT_WLAN_TRANS_PWR_MEDIUM,
            roamingAggressiveness = WlanRoamingAggressiveness.WLAN_ROAMING_AGGRESS_MEDIUM, enabledChannels = emptyList(),
            wlanMac = mac("wlanMac"), bluetoothMac = mac("bluetoothMac"))
    }
    private var upload = ByteArrayOutputStream()
    /** Files uploaded with a matching size and CRC. */
    val files = mutableMapOf<TmaFile, ByteArray>()

    private var server: ServerSocket? = null
    private val links = mutableSetOf<Closeable>()
    @Volatile private var stopped = false

    /** Serves on 127.0.0.1:[port] (0 = any free port); returns the port. */
    fun start(port: Int = 4001): Int {
        val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        server = socket
        thread(isDaemon = true, name = "stand-in tool") {
            while (!stopped) {
                val link = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(link, link.getInputStream(), link.getOutputStream()) }
            }
        }
        return socket.localPort
    }

    /** Serves on the serial device at [path], opening it again after each hang-up. */
    fun startSerial(path: String) = thread(isDaemon = true, name = "stand-in tool serial") {
        while (!stopped) {
            runCatching {
                val link = RandomAccessFile(path, "rw")
                serve(link, FileInputStream(link.fd), FileOutputStream(link.fd))
            }
            Thread.sleep(1000)
        }
    }

    /** Ends every link, so that connected clients see the connection lost. */
    fun stop() {
        stopped = true
        server?.close()
        synchronized(links) { links.forEach { runCatching { it.close() } } }
    }

    private fun serve(link: Closeable, input: InputStream, output: OutputStream) {
        synchronized(links) { links += link }
        val send = { message: JsonObject ->
            synchronized(output) { output.write("$message\n".toByteArray()); output.flush() }
        }
        try {
            input.bufferedReader().lineSequence().forEach { line ->
                val request = runCatching { JSON.parseToJsonElement(line).jsonObject }.getOrNull() ?: return@forEach
                val type = request["type"]?.jsonPrimitive?.content ?: ""
                val posts = mutableListOf<PostBluetoothReply>()
                val body = synchronized(this) { handle(type, request["body"] ?: JsonObject(emptyMap()), posts) }
                send(buildJsonObject { put("id", request["id"]!!); put("type", type); put("body", body) })
                posts.forEach { send(buildJsonObject { put("type", "postBluetooth"); put("body", encode(it)) }) }
            }
        } catch (_: IOException) {
        } finally {
            synchronized(links) { links -= link }
            runCatching { link.close() }
        }
    }

    private fun handle(type: String, body: JsonElement, posts: MutableList<PostBluetoothReply>): JsonElement =
        when (type) {
            "connect" -> encode(ConnectReply(identity.getProperty("country")?.let { Country.valueOf(it) }))
            "getToolIdent" -> encode(toolIdent())
            "getStatus" -> encode(GetStatusReply(identity.getProperty("statusFlags", "0").toUShort()))
            "getCellClutchSettings" -> settings
            "setCellClutchSettings" -> { settings = body; encode(SetCellClutchSettingsReply()) }
            "getSystemSettings" -> sysSettings
            "setSystemSettings" -> {
                sysSettings = encode(GetSysSettingsReply(decode<SetSysSettingsRequest>(body).toolOffTimeout, null))
                encode(SetSysSettingsReply())
            }
            "getCellClutchApplication" -> application
            "setCellClutchApplication" -> {
                val min = identity.getProperty("toolSpeedMin").toInt()
                val max = identity.getProperty("toolSpeedMax").toInt()
                val invalid = decode<GetCellClutchApplicationReply>(body).phases.any { it.active && abs(it.speed.toInt()) !in min..max }
                if (!invalid) application = body
                encode(SetCellClutchApplicationReply(invalid))
            }
            "getWlanEx" -> encode(wlan)
            "setWlanEx" -> { wlan = decode<SetWlanExRequest>(body).toReply(); encode(SetWlanExReply(emptyList())) }
            "setBluetooth" -> {
                val address = decode<SetBluetoothRequest>(body).bdAddr
                val devices = identity.stringPropertyNames().filter { it.startsWith("bt.") }
                    .associate { it.removePrefix("bt.").toULong(16) to identity.getProperty(it) }
                if (address == null) {
                    devices.forEach { (a, name) -> posts += PostBluetoothReply(PostBluetoothType.DEVICE_DISCOVERED, a, name) }
                    posts += PostBluetoothReply(PostBluetoothType.DEVICE_DISCOVERED, 0u, null)
                } else {
                    val bound = if (address in devices) PostBluetoothType.DEVICE_BIND_SUCCESS else PostBluetoothType.DEVICE_BIND_FAIL
                    posts += PostBluetoothReply(bound, address, devices[address])
                }
                encode(SetBluetoothReply())
            }
            "softwareUpdateEnable" -> { upload = ByteArrayOutputStream(); encode(SoftwareUpdateReply()) }
            "softwareUpdateData" -> {
                val data = decode<SoftwareUpdateDataRequest>(body)
                val inOrder = data.offset == upload.size().toUShort()
                upload.write(data.data.toByteArray())
                encode(SoftwareUpdateReply(!inOrder))
            }
            "softwareUpdateExecute" -> {
                val request = decode<SoftwareUpdateExecuteRequest>(body)
                val bytes = upload.toByteArray()
                val ok = request.size == bytes.size.toUInt() && request.sizeInv == request.size.inv() &&
                    request.crc == bytes.calculateCrc() && request.crcInv == request.crc.inv()
                if (ok) files[request.type] = bytes
                encode(SoftwareUpdateReply(!ok))
            }
            "getCellClutchResultErase" -> results.removeFirstOrNull() ?: encode(GetCellClutchResultEraseReply())
            "getCellClutchResultKeep" -> {
                keepCursor = if (decode<GetCellClutchResultKeepRequest>(body).increment) keepCursor + 1 else 0
                results.getOrNull(keepCursor) ?: encode(GetCellClutchResultKeepReply())
            }
            else -> JsonObject(emptyMap())
        }

    private fun toolIdent() = identity.run {
        GetToolIdentReply(getProperty("toolType"), getProperty("toolIdentNr"), getProperty("toolModel"),
            getProperty("serialNumber"), getProperty("swVersion"), getProperty("gearTranslation")?.toDouble(),
            getProperty("toolSpeedMin")?.toUShort(), getProperty("toolSpeedMax")?.toUShort(),
            getProperty("repDate")?.let { YearWeek.parse(it) }, getProperty("tcTotal")?.toUInt(),
            getProperty("tcClutch")?.toUInt(), getProperty("tcService")?.toUInt(), getProperty("serviceCounter")?.toUInt())
    }

    private fun SetWlanExRequest.toReply() = keys().let { (wepKey, pskPhrase, userAndPassword) ->
        wlan.copy(ssid = ssid, hostname = hostName, dhcp = dhcpEnable, ip = ipAddr, subnet = ipMask, gateway = ipGateway,
            transport = ipConfigNet, noGarp = dupAddrDetectTransmits, security = security, wepKey = wepKey,
            pskPhrase = pskPhrase, userAndPassword = userAndPassword, abgnMode = bands, transmitPower = powerMode,
            roamingAggressiveness = roamingAggressiveness, enabledChannels = channels1 + channels2)
    }

    private fun mac(key: String) = identity.getProperty(key)?.let { MACAddressString(it).toAddress() }
    private inline fun <reified T> encode(value: T) = JSON.encodeToJsonElement(serializer<T>(), value)
    private inline fun <reified T> decode(body: JsonElement) = JSON.decodeFromJsonElement(serializer<T>(), body)
}

fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
    val tool = StandInTool(File(options["--identity"] ?: "stubs/standin/identity.properties"),
        File(options["--results"] ?: "stubs/standin/results.csv"))
    println("Stand-in tool listening on 127.0.0.1:${tool.start(options["--port"]?.toInt() ?: 4001)}")
    options["--serial"]?.let { println("Stand-in tool serving serial device $it"); tool.startSerial(it) }
    Thread.currentThread().join()
}
