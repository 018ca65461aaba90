/*
 * Backs a WLAN and Bluetooth settings screen with JavaFX properties that are kept in step with two
 * sources: the stored ToolSettings and replies from the tool arriving through the LiveWire
 * repository. Each editable property has an onChange handler that saves a copy of the current
 * settings with only its own wifiSettings field replaced. The two updateValues overloads push
 * stored settings or a GetWlanExReply back into the properties through setOnChange.
 * BooleanBindings derived from security decide which credential fields are shown and whether the
 * network key length is out of range. readWlan, writeWlan, pairBluetooth and scanBluetooth forward
 * requests to the tool, and writeWlan sends the stored settings rather than reading the
 * properties.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.BluetoothDevice
import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.model.WifiSettings
import com.galletra.cellclutch.model.enums.Channel
import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.RegDomain
import com.galletra.cellclutch.model.enums.RoamingAggressiveness
import com.galletra.cellclutch.model.enums.Security
import com.galletra.cellclutch.model.enums.TransmitPower
import com.galletra.cellclutch.model.enums.Transport
import com.galletra.cellclutch.model.enums.WlanBand5Ghz
import com.galletra.cellclutch.model.enums.WlanStandard
import com.galletra.lwcomm.enum_.PostBluetoothType
import com.galletra.lwcomm.msg.GetWlanExReply

import inet.ipaddr.ipv4.IPv4Address
import inet.ipaddr.mac.MACAddress

import javafx.beans.binding.Bindings
import javafx.beans.binding.BooleanBinding
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleListProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import javafx.collections.FXCollections

import org.slf4j.LoggerFactory

/**
 * Used only by writeWlan, which logs failures here instead of passing them to the caller.
 */
private val logger = LoggerFactory.getLogger(WifiSettingsViewModel::class.java)

/**
 * Holds one observable property per WLAN field plus Bluetooth scan state; the constructor wires
 * these to the settings repository and to LiveWire replies.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class WifiSettingsViewModel(
    private val settingsRepository: ToolSettingsRepository,
    private val liveWireRepository: LiveWireRepository
) {

    // Every scalar property below follows this pattern: save receives the current ToolSettings and
    // returns a copy in which only one wifiSettings field differs, so edits to different fields
    // never overwrite each other.
    val ssid = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(ssid = newValue)) }
        }
    }
    val hostName = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(hostName = newValue)) }
        }
    }
    val dhcp = SimpleBooleanProperty().apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(dhcp = newValue)) }
        }
    }
    val ipv4Address = SimpleObjectProperty(IPv4Address(0)).apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(ipv4Address = newValue)) }
        }
    }
    // Starts at DEFAULT_MASK, and updateValues(reply) puts DEFAULT_MASK back whenever the tool
    // reports a zero subnet.
    val ipv4Mask = SimpleObjectProperty(WifiSettings.DEFAULT_MASK).apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(ipv4Mask = newValue)) }
        }
    }
    // Like the mask, a zero gateway from the tool is replaced by DEFAULT_GATEWAY before it reaches
    // this property.
    val ipv4Gateway =
        SimpleObjectProperty(WifiSettings.DEFAULT_GATEWAY).apply {
            onChange { newValue ->
                settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(ipv4Gateway = newValue)) }
            }
        }
    val transport = SimpleObjectProperty(Transport.DEFAULT).apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(transport = newValue)) }
        }
    }
    // Stored the opposite way from the tool's noGarp flag: a reply with noGarp = true sets this to
    // false.
    val ipConflictDetection =
        SimpleBooleanProperty().apply {
            onChange { newValue ->
                settingsRepository.save {
                    it.copy(wifiSettings = it.wifiSettings.copy(ipConflictDetection = newValue))
                }
            }
        }
    // Drives every visibility and warning binding below, and determineNetworkKey, determineUser
    // and determinePassword read its current value to pick their reply fields.
    val security = SimpleObjectProperty(Security.DEFAULT).apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(security = newValue)) }
        }
    }
    // Checked against the selected security mode's networkKeyMin and networkKeyMax by the two
    // warning bindings.
    val networkKey = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(networkKey = newValue)) }
        }
    }
    val user = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(user = newValue)) }
        }
    }
    val password = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(password = newValue)) }
        }
    }
    val cert = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(cert = newValue)) }
        }
    }
    val certPassword = SimpleStringProperty("").apply {
        onChange { newValue ->
            settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(certPassword = newValue)) }
        }
    }
    val wlanStandard =
        SimpleObjectProperty(WlanStandard.DEFAULT).apply {
            onChange { newValue ->
                settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(wlanStandard = newValue)) }
            }
        }
    val transmitPower =
        SimpleObjectProperty(TransmitPower.DEFAULT).apply {
            onChange { newValue ->
                settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(transmitPower = newValue)) }
            }
        }

    val roamingAggressiveness =
        SimpleObjectProperty(RoamingAggressiveness.DEFAULT).apply {
            onChange { newValue ->
                settingsRepository.save {
                    it.copy(
                        wifiSettings = it.wifiSettings.copy(
                            roamingAggressiveness = newValue
                        )
                    )
                }
            }
        }
    val channelMode =
        SimpleObjectProperty(ChannelMode.DEFAULT).apply {
            onChange { newValue ->
                settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(channelMode = newValue)) }
            }
        }
    // One checkbox property per WlanBand5Ghz value, all starting false; checking one adds that
    // band to the saved wlanBands and unchecking removes it.
    val wlanBands: Map<WlanBand5Ghz, SimpleBooleanProperty> =
        WlanBand5Ghz.values().associateWith { band ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        // The band collection is read inside the save lambda, so the change is
                        // made against the latest saved bands rather than a value captured
                        // earlier.
                        val bands = if (newValue) it.wifiSettings.wlanBands + band else it.wifiSettings.wlanBands - band
                        it.copy(wifiSettings = it.wifiSettings.copy(wlanBands = bands))
                    }
                }
            }
        }

    // All five channel maps write to the same wifiSettings.channels collection, and each covers
    // one group of Channel values; reading channels inside the save lambda keeps the choices made
    // in the other groups.
    val channels24GHz: Map<Channel, SimpleBooleanProperty> =
        Channel.CH_2_4_GHZ.associateWith { channel ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        val channels = if (newValue) it.wifiSettings.channels + channel else it.wifiSettings.channels - channel
                        it.copy(wifiSettings = it.wifiSettings.copy(channels = channels))
                    }
                }
            }
        }

    // Same per-channel toggle as channels24GHz, for the Channel.UNII1 group.
    val channelsUNII1: Map<Channel, SimpleBooleanProperty> =
        Channel.UNII1.associateWith { channel ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        val channels = if (newValue) it.wifiSettings.channels + channel else it.wifiSettings.channels - channel
                        it.copy(wifiSettings = it.wifiSettings.copy(channels = channels))
                    }
                }
            }
        }

    // Same per-channel toggle as channels24GHz, for the Channel.UNII2 group.
    val channelsUNII2: Map<Channel, SimpleBooleanProperty> =
        Channel.UNII2.associateWith { channel ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        val channels = if (newValue) it.wifiSettings.channels + channel else it.wifiSettings.channels - channel
                        it.copy(wifiSettings = it.wifiSettings.copy(channels = channels))
                    }
                }
            }
        }

    // Same per-channel toggle as channels24GHz, for the Channel.UNII2_EXT group.
    val channelsUNII2Ext: Map<Channel, SimpleBooleanProperty> =
        Channel.UNII2_EXT.associateWith { channel ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        val channels = if (newValue) it.wifiSettings.channels + channel else it.wifiSettings.channels - channel
                        it.copy(wifiSettings = it.wifiSettings.copy(channels = channels))
                    }
                }
            }
        }

    // Same per-channel toggle as channels24GHz, for the Channel.UNII3 group.
    val channelsUNII3: Map<Channel, SimpleBooleanProperty> =
        Channel.UNII3.associateWith { channel ->
            SimpleBooleanProperty(false).apply {
                onChange { newValue ->
                    settingsRepository.save {
                        val channels = if (newValue) it.wifiSettings.channels + channel else it.wifiSettings.channels - channel
                        it.copy(wifiSettings = it.wifiSettings.copy(channels = channels))
                    }
                }
            }
        }

    // True for the four WEP modes and the two WPA/WPA2 PSK modes, the same set for which
    // determineNetworkKey fills the key from the reply.
    val showNetworkKey: BooleanBinding = security.isEqualTo(Security.WEP_64_HEX)
        .or(security.isEqualTo(Security.WEP_64_ASCII))
        .or(security.isEqualTo(Security.WEP_128_HEX))
        .or(security.isEqualTo(Security.WEP_128_ASCII))
        .or(security.isEqualTo(Security.WPA_WPA2_PSK_TKIP))
        .or(security.isEqualTo(Security.WPA_WPA2_PSK_AES))

    // The limit is an integer binding recomputed from security.value.networkKeyMin whenever
    // security changes; if a mode's minimum were 8, a 5-character key would make this true.
    val networkKeyTooShortWarning: BooleanBinding =
        security.isNotNull
            .and(
                networkKey.length()
                    .lessThan(
                        Bindings.createIntegerBinding({ security.value.networkKeyMin }, security)
                    )
            )

    // Mirrors the short warning, comparing the key length with the selected mode's networkKeyMax.
    val networkKeyTooLongWarning: BooleanBinding =
        security.isNotNull
            .and(
                networkKey.length()
                    .greaterThan(
                        Bindings.createIntegerBinding({ security.value.networkKeyMax }, security)
                    )
            )

    // Lists the same six EAP and LEAP modes for which determineUser and determinePassword take
    // values from the reply.
    val showUserAndPassword: BooleanBinding =
        security.isEqualTo(Security.EAP_PEAP_TKIP)
            .or(security.isEqualTo(Security.EAP_PEAP_AES))
            .or(security.isEqualTo(Security.EAP_TLS_TKIP))
            .or(security.isEqualTo(Security.EAP_TLS_AES))
            .or(security.isEqualTo(Security.CISCO_LEAP_TKIP))
            .or(security.isEqualTo(Security.CISCO_LEAP_AES))

    // Only the two EAP-TLS modes, which are also the modes for which writeWlan requires a
    // non-empty certificate.
    val showCert: BooleanBinding =
        security.isEqualTo(Security.EAP_TLS_TKIP)
            .or(security.isEqualTo(Security.EAP_TLS_AES))

    // Starts at WORLD and is set only from the connect reply's country; neither updateValues
    // overload touches it, but its handler still saves changes into the settings.
    val regDomain: SimpleObjectProperty<RegDomain> =
        SimpleObjectProperty(RegDomain.WORLD).apply {
            onChange { newValue ->
                settingsRepository.save { it.copy(wifiSettings = it.wifiSettings.copy(regDomain = newValue)) }
            }
        }

    // Neither MAC property has a save handler; both are filled only from a GetWlanExReply and may
    // be set to null.
    val wlanMac = SimpleObjectProperty<MACAddress?>(MACAddress(0))
    val bluetoothMac = SimpleObjectProperty<MACAddress?>(MACAddress(0))

    // Filled by the postBluetooth observer in init and emptied by scanBluetooth.
    val bluetoothDevices = SimpleListProperty(FXCollections.observableArrayList<BluetoothDevice>())
    // Set true by scanBluetooth and back to false when a discovered-device posting arrives without
    // a usable address.
    val bluetoothScanInProgress = SimpleBooleanProperty()

    init {
        // The observer is registered before the current settings are read, and those settings are
        // then applied once, so the properties start from the stored values.
        settingsRepository.currentSettingsObservers += { updateValues(it) }
        updateValues(settingsRepository.currentSettings)

        // Each WLAN reply from the tool overwrites the properties with the tool's values.
        liveWireRepository.getWlanObservers += { updateValues(it) }

        // A missing reply or country both fall back to WORLD.
        liveWireRepository.connectReplyObservers += { cr ->
            regDomain.setOnChange(cr?.country?.let { with(RegDomain) { it.fromLW() } } ?: RegDomain.WORLD)
        }

        // Postings of any type other than DEVICE_DISCOVERED are ignored.
        liveWireRepository.postBluetoothObservers += { btPosting ->
            if (btPosting?.type == PostBluetoothType.DEVICE_DISCOVERED) {
                // A missing address is treated like 0 and so ends the scan.
                val addr = btPosting.bdAddr ?: 0UL
                if (addr != 0UL) {
                    // A device that reports no name is listed as "?".
                    val device = BluetoothDevice(btPosting.bdName ?: "?", addr)
                    // Devices are matched by address, so repeated postings for one device keep a
                    // single entry.
                    val existing = bluetoothDevices.firstOrNull { it.address == device.address }
                    if (existing != null) {
                        //check for better name
                        if (existing.name.length < device.name.length) {
                            // Replacing rather than editing moves the entry to the end; for
                            // example, an entry named "?" (1 character) is swapped for a later
                            // posting with a 7-character name for the same address.
                            bluetoothDevices.remove(existing)
                            bluetoothDevices.add(device)
                        }
                    } else {
                        this.bluetoothDevices.add(device)
                    }
                } else {
                    //end of device list
                    this.bluetoothScanInProgress.value = false
                }
            }
        }
    }

    // Copies every stored wifiSettings field except regDomain into the properties. Band and
    // channel checkboxes are set from membership in the stored collections, and each map lookup
    // finds an entry because the maps were built from the same enum values and channel lists.
    private fun updateValues(settings: ToolSettings) {
        this.ssid.setOnChange(settings.wifiSettings.ssid)
        this.hostName.setOnChange(settings.wifiSettings.hostName)
        this.dhcp.setOnChange(settings.wifiSettings.dhcp)
        this.ipv4Address.setOnChange(settings.wifiSettings.ipv4Address)
        this.ipv4Mask.setOnChange(settings.wifiSettings.ipv4Mask)
        this.ipv4Gateway.setOnChange(settings.wifiSettings.ipv4Gateway)
        this.transport.setOnChange(settings.wifiSettings.transport)
        this.ipConflictDetection.setOnChange(settings.wifiSettings.ipConflictDetection)
        this.security.setOnChange(settings.wifiSettings.security)
        this.networkKey.setOnChange(settings.wifiSettings.networkKey)
        this.user.setOnChange(settings.wifiSettings.user)
        this.password.setOnChange(settings.wifiSettings.password)
        this.cert.setOnChange(settings.wifiSettings.cert)
        this.certPassword.setOnChange(settings.wifiSettings.certPassword)
        this.wlanStandard.setOnChange(settings.wifiSettings.wlanStandard)
        this.transmitPower.setOnChange(settings.wifiSettings.transmitPower)
        this.roamingAggressiveness.setOnChange(settings.wifiSettings.roamingAggressiveness)
        this.channelMode.setOnChange(settings.wifiSettings.channelMode)

        for (wb in WlanBand5Ghz.values()) {
            this.wlanBands[wb]?.setOnChange(settings.wifiSettings.wlanBands.contains(wb))
        }
        for (ch in Channel.CH_2_4_GHZ) {
            this.channels24GHz[ch]?.setOnChange(settings.wifiSettings.channels.contains(ch))
        }
        for (ch in Channel.UNII1) {
            this.channelsUNII1[ch]?.setOnChange(settings.wifiSettings.channels.contains(ch))
        }
        for (ch in Channel.UNII2) {
            this.channelsUNII2[ch]?.setOnChange(settings.wifiSettings.channels.contains(ch))
        }
        for (ch in Channel.UNII2_EXT) {
            this.channelsUNII2Ext[ch]?.setOnChange(settings.wifiSettings.channels.contains(ch))
        }
        for (ch in Channel.UNII3) {
            this.channelsUNII3[ch]?.setOnChange(settings.wifiSettings.channels.contains(ch))
        }
    }

    // Applies a tool reply, ignoring a null one. Unlike the settings overload, it leaves cert and
    // certPassword alone and also fills both MAC properties.
    private fun updateValues(reply: GetWlanExReply?) {
        if (reply != null) {
            this.ssid.setOnChange(reply.ssid)
            this.hostName.setOnChange(reply.hostname)
            this.dhcp.setOnChange(reply.dhcp)
            this.ipv4Address.setOnChange(reply.ip)
            // A zero subnet becomes DEFAULT_MASK, a non-zero one is kept, and a null subnet is
            // passed on as null.
            this.ipv4Mask.setOnChange(reply.subnet?.let { if (it.isZero) WifiSettings.DEFAULT_MASK else it })
            this.ipv4Gateway.setOnChange(reply.gateway?.let { if (it.isZero) WifiSettings.DEFAULT_GATEWAY else it })
            this.transport.setOnChange(Transport.fromLW(reply.transport))
            this.ipConflictDetection.setOnChange(reply.noGarp?.let { !it })
            // Security is set before the three determine calls below, because they choose which
            // reply field to use by reading this.security.value.
            this.security.setOnChange(Security.fromLW(reply.security))
            this.networkKey.setOnChange(determineNetworkKey(reply))
            this.user.setOnChange(determineUser(reply))
            this.password.setOnChange(determinePassword(reply))

            // abgnMode decodes into a standard and an optional band set; when the set is null,
            // contains yields null for every band checkbox.
            val (standard, bands) = with(WlanStandard) { reply.abgnMode.fromLW() }
            this.wlanStandard.setOnChange(standard)
            for (wb in WlanBand5Ghz.values()) {
                this.wlanBands[wb]?.setOnChange(bands?.contains(wb))
            }

            this.transmitPower.setOnChange(TransmitPower.fromLW(reply.transmitPower))
            this.roamingAggressiveness.setOnChange(with(RoamingAggressiveness) { reply.roamingAggressiveness.fromLW() })

            // The channel mode is derived from the enabled-channel list, and the same list then
            // sets every channel checkbox in all five groups.
            val channels = with(Channel) { reply.enabledChannels.toChannels() }
            // no enabled channels means the tool picks them automatically
            if (channels.isEmpty()) {
                this.channelMode.setOnChange(ChannelMode.AUTO)
            } else {
                this.channelMode.setOnChange(ChannelMode.MANUAL)
            }
            for (ch in Channel.CH_2_4_GHZ) {
                this.channels24GHz[ch]?.setOnChange(channels.contains(ch))
            }
            for (ch in Channel.UNII1) {
                this.channelsUNII1[ch]?.setOnChange(channels.contains(ch))
            }
            for (ch in Channel.UNII2) {
                this.channelsUNII2[ch]?.setOnChange(channels.contains(ch))
            }
            for (ch in Channel.UNII2_EXT) {
                this.channelsUNII2Ext[ch]?.setOnChange(channels.contains(ch))
            }
            for (ch in Channel.UNII3) {
                this.channelsUNII3[ch]?.setOnChange(channels.contains(ch))
            }
            this.wlanMac.setOnChange(reply.wlanMac)
            this.bluetoothMac.setOnChange(reply.bluetoothMac)
        }
    }

    // WEP modes take reply.wepKey, PSK modes take reply.pskPhrase, and every other mode clears the
    // key to an empty string.
    private fun determineNetworkKey(reply: GetWlanExReply): String {
        return when (this.security.value) {
            Security.WEP_64_HEX, Security.WEP_64_ASCII,
            Security.WEP_128_HEX, Security.WEP_128_ASCII -> reply.wepKey

            Security.WPA_WPA2_PSK_TKIP, Security.WPA_WPA2_PSK_AES -> reply.pskPhrase
            else -> ""
        }
    }

    // For the EAP and LEAP modes the user is the first element of reply.userAndPassword; any other
    // mode yields an empty string.
    private fun determineUser(reply: GetWlanExReply): String {
        return when (this.security.value) {
            Security.EAP_PEAP_TKIP, Security.EAP_PEAP_AES,
            Security.EAP_TLS_TKIP, Security.EAP_TLS_AES,
            Security.CISCO_LEAP_TKIP, Security.CISCO_LEAP_AES -> reply.userAndPassword.first

            else -> ""
        }
    }

    // Same mode check as determineUser, returning the second element of the pair.
    private fun determinePassword(reply: GetWlanExReply): String {
        return when (this.security.value) {
            Security.EAP_PEAP_TKIP, Security.EAP_PEAP_AES,
            Security.EAP_TLS_TKIP, Security.EAP_TLS_AES,
            Security.CISCO_LEAP_TKIP, Security.CISCO_LEAP_AES -> reply.userAndPassword.second

            else -> ""
        }
    }

    // Only forwards the request; the properties change when a reply reaches the getWlanObservers
    // handler registered in init.
    fun readWlan() {
        liveWireRepository.readWlan()
    }

    // Sends what the repository holds rather than the property values, so only edits already saved
    // by the onChange handlers are written.
    fun writeWlan() {
        val settings = settingsRepository.currentSettings
        try {
            // For EAP-TLS the certificate is written before the WLAN settings, and nothing at all
            // is written when the stored certificate is empty.
            if (settings.wifiSettings.security == Security.EAP_TLS_AES ||
                settings.wifiSettings.security == Security.EAP_TLS_TKIP
            ) {
                if (settings.wifiSettings.cert.isNotEmpty()) {
                    // If writeCert throws, writeWlan on the next line is skipped and the exception
                    // is logged below.
                    liveWireRepository.writeCert(settings.wifiSettings)
                    liveWireRepository.writeWlan(settings.wifiSettings)
                } else {
                    logger.warn("Failed to write WLAN settings, certificate is empty")
                }
            } else {
                liveWireRepository.writeWlan(settings.wifiSettings)
            }
        } catch (ex: Exception) {
            // Any failure is logged and swallowed, so callers get no sign that the write did not
            // happen.
            logger.warn("Failed to write WLAN settings", ex)
        }
    }

    // Passes the chosen device address and IPv4 address straight to setBluetooth.
    fun pairBluetooth(bdAddr: ULong, ipAddr: IPv4Address) {
        liveWireRepository.setBluetooth(bdAddr, ipAddr)
    }

    // The list is cleared and the flag raised before the request is sent, so devices posted in
    // reply are added to an empty list and the flag is already true when the end-of-list posting
    // clears it. setBluetooth with two nulls is how this class asks for a scan.
    fun scanBluetooth() {
        this.bluetoothDevices.clear()
        this.bluetoothScanInProgress.value = true
        liveWireRepository.setBluetooth(null, null)
    }
}
