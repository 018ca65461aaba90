// Stand-in for the tool maker's communication library (not available): the requests and replies that
// travel between program and tool, written from what the program calls. Each one goes on the wire as JSON.
@file:UseSerializers(IPv4Serializer::class, MACSerializer::class, YearWeekSerializer::class)

package com.galletra.lwcomm.msg

import com.galletra.lwcomm.enum_.*
import com.galletra.lwcomm.util.IPv4Serializer
import com.galletra.lwcomm.util.MACSerializer
import com.galletra.lwcomm.util.YearWeekSerializer
import inet.ipaddr.ipv4.IPv4Address
import inet.ipaddr.mac.MACAddress
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import org.threeten.extra.YearWeek

@Serializable
class ConnectRequest(
    val infoType: InfoType, val infoValue: String?, val localAddress: IPv4Address?, val localPort: UShort?,
    val remoteAddress: String?, val remotePort: String?, val controllerId: String?, val controllerName: String,
    val controllerVersion: String?, val user: String?, val options: String?,
)

@Serializable
data class ConnectReply(val country: Country? = null, val prodFamily: String? = null)

@Serializable
class GetToolIdentRequest(val selector: UByte)

/** The tool's identity and counters. toolModel, serialNumber, swVersion and gearTranslation name the tool. */
@Serializable
data class GetToolIdentReply(
    val toolType: String? = null, val toolIdentNr: String? = null, val toolModel: String? = null,
    val serialNumber: String? = null, val swVersion: String? = null, val gearTranslation: Double? = null,
    val toolSpeedMin: UShort? = null, val toolSpeedMax: UShort? = null, val repDate: YearWeek? = null,
    val tcTotal: UInt? = null, val tcClutch: UInt? = null, val tcService: UInt? = null,
    val serviceCounter: UInt? = null,
)

/** flags: 0 = OK, else a tool error id. */
@Serializable
data class GetStatusReply(val flags: UShort? = null)

@Serializable
data class GetCellClutchSettingsReply(
    val operationMode: CellClutchOperationMode, val workLight: CellClutchWorkLight, val buzzer: Boolean,
    val brake: Boolean, val slowStart: CellClutchSlowStart, val statusLight: CellClutchStatusLight,
    val enableRotation: CellClutchEnableRotation, val revOkNokIndication: Boolean, val restartDelay: UShort,
    val doubleHit: UShort, val note: String, val customName: String, val batchCount: UShort,
    val batchTimeout: UShort, val serviceWarningDefault: UInt, val calibrationWarningDefault: UInt,
)

/** Same fields as [GetCellClutchSettingsReply]. */
@Serializable
class SetCellClutchSettingsRequest(
    val operationMode: CellClutchOperationMode, val workLight: CellClutchWorkLight, val buzzer: Boolean,
    val brake: Boolean, val slowStart: CellClutchSlowStart, val statusLight: CellClutchStatusLight,
    val enableRotation: CellClutchEnableRotation, val revOkNokIndication: Boolean, val restartDelay: UShort,
    val doubleHit: UShort, val note: String, val customName: String, val batchCount: UShort,
    val batchTimeout: UShort, val serviceWarningDefault: UInt, val calibrationWarningDefault: UInt,
)

@Serializable
data class SetCellClutchSettingsReply(val writeFailed: Boolean = false)

/** toolOffTimeout in seconds. */
@Serializable
data class GetSysSettingsReply(val toolOffTimeout: UShort? = null, val reserved: UInt? = null)

@Serializable
class SetSysSettingsRequest(val toolOffTimeout: UShort)

@Serializable
data class SetSysSettingsReply(val writeFailed: Boolean = false)

/** speed in rpm, its sign the direction (positive = forward). */
@Serializable
data class CellClutchApplicationPhase(
    val number: UByte, val flags: UByte, val speed: Short, val angle: UShort, val duration: UShort,
    var active: Boolean = false, var condition: CellClutchPhaseCondition = CellClutchPhaseCondition.DURATION,
)

@Serializable
data class GetCellClutchApplicationReply(
    val forwardPhase1: CellClutchApplicationPhase, val forwardPhase2: CellClutchApplicationPhase,
    val forwardPhase3: CellClutchApplicationPhase, val forwardPhase4: CellClutchApplicationPhase,
    val forwardPhase5: CellClutchApplicationPhase, val forwardTighteningPhase: CellClutchApplicationPhase,
    val forwardAfterClutchPhase: CellClutchApplicationPhase,
    val reversePhase1: CellClutchApplicationPhase, val reversePhase2: CellClutchApplicationPhase,
    val reversePhase3: CellClutchApplicationPhase, val reversePhase4: CellClutchApplicationPhase,
    val reversePhase5: CellClutchApplicationPhase, val reverseTighteningPhase: CellClutchApplicationPhase,
    val reverseAfterClutchPhase: CellClutchApplicationPhase,
) {
    val phases get() = listOf(forwardPhase1, forwardPhase2, forwardPhase3, forwardPhase4, forwardPhase5,
        forwardTighteningPhase, forwardAfterClutchPhase, reversePhase1, reversePhase2, reversePhase3, reversePhase4,
        reversePhase5, reverseTighteningPhase, reverseAfterClutchPhase)
}

/** Same fields as [GetCellClutchApplicationReply]. */
@Serializable
class SetCellClutchApplicationRequest(
    val forwardPhase1: CellClutchApplicationPhase, val forwardPhase2: CellClutchApplicationPhase,
    val forwardPhase3: CellClutchApplicationPhase, val forwardPhase4: CellClutchApplicationPhase,
    val forwardPhase5: CellClutchApplicationPhase, val forwardTighteningPhase: CellClutchApplicationPhase,
    val forwardAfterClutchPhase: CellClutchApplicationPhase,
    val reversePhase1: CellClutchApplicationPhase, val reversePhase2: CellClutchApplicationPhase,
    val reversePhase3: CellClutchApplicationPhase, val reversePhase4: CellClutchApplicationPhase,
    val reversePhase5: CellClutchApplicationPhase, val reverseTighteningPhase: CellClutchApplicationPhase,
    val reverseAfterClutchPhase: CellClutchApplicationPhase,
)

/** writeFailed: the tool rejected the application. */
@Serializable
data class SetCellClutchApplicationReply(val writeFailed: Boolean = false)

@Serializable
data class GetWlanExReply(
    val ssid: String? = null, val hostname: String? = null, val dhcp: Boolean? = null, val ip: IPv4Address? = null,
    val subnet: IPv4Address? = null, val gateway: IPv4Address? = null, val transport: WlanTransport? = null,
    val noGarp: Boolean? = null, val security: WlanSecurity? = null, val wepKey: String = "",
    val pskPhrase: String = "", val userAndPassword: Pair<String, String> = "" to "",
    val abgnMode: List<WlanMode>? = null, val transmitPower: WlanTransmitPower? = null,
    val roamingAggressiveness: WlanRoamingAggressiveness? = null, val enabledChannels: List<UByte>? = null,
    val wlanMac: MACAddress? = null, val bluetoothMac: MACAddress? = null,
)

/** The keys are set after construction with setWepKey, setPskPhrase and setUserAndPassword. */
@Serializable
class SetWlanExRequest(
    val ssid: String, val subnetAddr: WlanAccessPoint, val subnetMask: UInt, val roamingEnable: Boolean,
    val security: WlanSecurity, val powerMode: WlanTransmitPower, private var wepKey: String,
    val txRate: WlanTxRate, val dhcpEnable: Boolean, val ipConfigNet: WlanTransport,
    val dupAddrDetectTransmits: Boolean, val ipAddr: IPv4Address, val ipMask: IPv4Address,
    val ipGateway: IPv4Address, val regulatoryDomain: Country, val hostName: String, val channels1: List<UByte>,
    val bands: List<WlanMode>, val roamingAggressiveness: WlanRoamingAggressiveness, val txDelay: UInt,
    val channels2: List<UByte>,
) {
    private var pskPhrase = ""
    private var userAndPassword = "" to ""

    fun setWepKey(key: String) { wepKey = key }
    fun setPskPhrase(phrase: String) { pskPhrase = phrase }
    fun setUserAndPassword(value: Pair<String, String>) { userAndPassword = value }
    fun keys() = Triple(wepKey, pskPhrase, userAndPassword)
}

/** statusCodes: empty = success. */
@Serializable
data class SetWlanExReply(val statusCodes: List<SetWlanStatus>? = null)

/** No address: scan for devices. An address: bind to that device. */
@Serializable
class SetBluetoothRequest(val bdAddr: ULong?, val serverIp: IPv4Address?)

@Serializable
data class SetBluetoothReply(val writeFailed: Boolean = false)

/** Sent by the tool unasked. A DEVICE_DISCOVERED with address 0 ends a scan list. */
@Serializable
data class PostBluetoothReply(val type: PostBluetoothType? = null, val bdAddr: ULong? = null, val bdName: String? = null)

@Serializable
class SoftwareUpdateEnableRequest(val size: UInt)

@Serializable
class SoftwareUpdateDataRequest(val offset: UShort, val data: List<Byte>)

@Serializable
class SoftwareUpdateExecuteRequest(val size: UInt, val sizeInv: UInt, val crc: UShort, val crcInv: UShort, val type: TmaFile)

/** The reply to each software update step; writeFailed on a size or CRC mismatch. */
@Serializable
data class SoftwareUpdateReply(val writeFailed: Boolean = false)

/** increment = false restarts at the oldest result; true moves to the next one. */
@Serializable
class GetCellClutchResultKeepRequest(val increment: Boolean)

/** All fields null = no (more) result. */
@Serializable
data class GetCellClutchResultEraseReply(
    val totalRundownCounter: UInt? = null, val errorCode: UShort? = null, val maxSpeedRpm: Short? = null,
    val totalNumber: UShort? = null, val batchStatus: UByte? = null, val batchSize: UByte? = null,
    val batchCounter: UByte? = null,
) {
    fun isEmpty() = totalRundownCounter == null && errorCode == null
}

/** Same fields as [GetCellClutchResultEraseReply]. */
@Serializable
data class GetCellClutchResultKeepReply(
    val totalRundownCounter: UInt? = null, val errorCode: UShort? = null, val maxSpeedRpm: Short? = null,
    val totalNumber: UShort? = null, val batchStatus: UByte? = null, val batchSize: UByte? = null,
    val batchCounter: UByte? = null,
) {
    fun isEmpty() = totalRundownCounter == null && errorCode == null
}
