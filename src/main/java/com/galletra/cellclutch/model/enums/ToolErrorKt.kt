package com.galletra.cellclutch.model.enums

/**
 * If two entries share an id, associateBy keeps the later one.
 */
private val mappedErrors = ToolError.values().associateBy { it.id }

fun UShort.toToolError() : ToolError {
    return mappedErrors[this] ?: ToolError.UNKNOWN
}

/**
 * Widens without a sign, so only codes 0x00..0xff can be reached.
 */
fun UByte.toToolError() : ToolError {
    return toUShort().toToolError()
}
