package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.Channel
import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.RegDomain
import com.galletra.cellclutch.model.enums.RoamingAggressiveness
import com.galletra.cellclutch.model.enums.Security
import com.galletra.cellclutch.model.enums.TransmitPower
import com.galletra.cellclutch.model.enums.Transport
import com.galletra.cellclutch.model.enums.WlanBand5Ghz
import com.galletra.cellclutch.model.enums.WlanStandard
import com.galletra.lwcomm.msg.SetWlanExRequest
import com.galletra.lwcomm.util.IPv4Serializer
import inet.ipaddr.IPAddressString
import inet.ipaddr.ipv4.IPv4Address
import kotlinx.serialization.Serializable

/**
 * Fields missing from the input decode to the defaults below; the IPv4 fields go through
 * IPv4Serializer because IPv4Address is not a serializable type itself.
 */
@Serializable
data class WifiSettings(
    var ssid: String = "",
    var hostName: String = "",
    /**
     * If set to true then IP addresses are set via DHCP (BOOTP and RARP are not supported).
     * This means that these static IP settings will be ignored and DHCP would be used instead.
     */
    var dhcp: Boolean = false,
    /**
     * Static IPv4 Address Settings
     */
    @Serializable(with = IPv4Serializer::class)
    var ipv4Address: IPv4Address = IPv4Address(0),
    @Serializable(with = IPv4Serializer::class)
    var ipv4Mask: IPv4Address = DEFAULT_MASK,
    @Serializable(with = IPv4Serializer::class)
    var ipv4Gateway: IPv4Address = DEFAULT_GATEWAY,
    var transport: Transport = Transport.DEFAULT,
    /**
     * The device can check if any other station already uses the same IP address.
     * If so, a warning message is generated.
     */
    var ipConflictDetection: Boolean = false,
    /**
     * The authentication methods to access the network.
     */
    var security: Security = Security.DEFAULT,
    /**
     * WEP or preshared keys for PSK security.
     * for WEP there can be 1, 2, 3 or 4 keys specified using "," as delimiter
     */
    var networkKey: String = "",
    /**
     *  Credentials for EAP authentication
     */
    var user: String = "",
    var password: String = "",
    /**
     *  Credentials for TLS
     */
    var cert: String = "",
    var certPassword: String = "",
    /**
     * Enables the adapter to operate in the selected standard mode.
     */
    var wlanStandard: WlanStandard = WlanStandard.DEFAULT,
    /**
     * For the 2.4 GHz-only device versions, the transmission power of the adapter
     * can be adjusted to 50%, 25% or 5%.
     */
    var transmitPower: TransmitPower = TransmitPower.DEFAULT,
    /**
     * This parameter allows the roaming aggressiveness threshold to be adjusted.
     * When set to Conservative, it will make it less likely to roam.
     * When set to Aggressive, it will make it more likely to roam.
     */
    var roamingAggressiveness: RoamingAggressiveness = RoamingAggressiveness.DEFAULT,
    /**
     * Auto will try to detect STA mode.
     */
    var channelMode: ChannelMode = ChannelMode.DEFAULT,
    var wlanBands: Set<WlanBand5Ghz> = mutableSetOf(),
    // For the 5GHz free and if Scan Type is set to active, only the configlist is scanned.
    // If the configlist is empty, all channels (1-13) will be scanned.
    var channels: Set<Channel> = mutableSetOf(),

    var regDomain: RegDomain = RegDomain.WORLD,
) : Cloneable {
    /**
     * copy() is shallow, so the clone shares the same wlanBands and channels set instances with
     * this object.
     */
    public override fun clone(): WifiSettings = copy()

    /**
     * Copies only the credential that the current security mode uses into req; cert and
     * certPassword are not sent here, and modes outside the listed groups leave req unchanged.
     */
    fun setLWKeys(req: SetWlanExRequest) {
        when (security) {
            // For WEP the whole networkKey is passed on, so several comma-separated keys travel as
            // one string.
            Security.WEP_64_HEX,
            Security.WEP_64_ASCII,
            Security.WEP_128_HEX,
            Security.WEP_128_ASCII -> req.setWepKey(networkKey)

            Security.WPA_WPA2_PSK_TKIP,
            Security.WPA_WPA2_PSK_AES -> req.setPskPhrase(networkKey)

            // The TLS variants also send user and password here.
            Security.EAP_PEAP_TKIP,
            Security.EAP_PEAP_AES,
            Security.EAP_TLS_TKIP,
            Security.EAP_TLS_AES,
            Security.CISCO_LEAP_TKIP,
            Security.CISCO_LEAP_AES -> req.setUserAndPassword(user to password)

            else -> {
                //do nothing
            }
        }
    }

    /**
     * Parsed once and shared by every instance that keeps the defaults.
     */
    companion object {
        val DEFAULT_MASK = IPAddressString("255.255.255.0").toAddress().toIPv4()
        val DEFAULT_GATEWAY = IPAddressString("192.168.245.250").toAddress().toIPv4()
    }
}
