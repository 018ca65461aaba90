/*
 * Kotlin extension helpers for hex formatting, an ASCII check over UTF-16 code units, and IPv4
 * parsing that falls back to a caller-supplied default.
 */
package com.galletra.cellclutch.util

import inet.ipaddr.AddressStringException
import inet.ipaddr.IPAddressString
import inet.ipaddr.ipv4.IPv4Address
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

private const val HEX = 16
private const val ASCII_MAX = 127

fun Int.toHex(): String = Integer.toString(this, HEX)

fun String.isASCII() = chars().allMatch { it <= ASCII_MAX }

/**
 * Blank input, and input the parser rejects with AddressStringException, both return address,
 * which defaults to null.
 */
fun String.toIPv4Address(address: IPv4Address? = null): IPv4Address? =
    try {
        if (isNotBlank()) {
            IPAddressString(this).toAddress().toIPv4()
        } else address
    } catch (ex: AddressStringException) {
        logger.warn("Failed to parse IP address string", ex)
        address
    }
