// Stand-in for the tool maker's communication library (not available): CRC and serializers.
package com.galletra.lwcomm.util

import inet.ipaddr.IPAddressString
import inet.ipaddr.MACAddressString
import inet.ipaddr.ipv4.IPv4Address
import inet.ipaddr.mac.MACAddress
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.threeten.extra.YearWeek

/** CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF) over the whole array. */
fun ByteArray.calculateCrc(): UShort {
    var crc = 0xFFFF
    for (b in this) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
    }
    return (crc and 0xFFFF).toUShort()
}

/** A value written as its string form. */
abstract class StringSerializer<T : Any>(name: String, private val parse: (String) -> T) : KSerializer<T> {
    override val descriptor = PrimitiveSerialDescriptor(name, PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: T) = encoder.encodeString(value.toString())
    override fun deserialize(decoder: Decoder): T = parse(decoder.decodeString())
}

object IPv4Serializer : StringSerializer<IPv4Address>("IPv4Address", { IPAddressString(it).toAddress().toIPv4() })
object MACSerializer : StringSerializer<MACAddress>("MACAddress", { MACAddressString(it).toAddress() })
object YearWeekSerializer : StringSerializer<YearWeek>("YearWeek", { YearWeek.parse(it) })
