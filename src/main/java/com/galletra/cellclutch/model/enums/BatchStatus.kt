/*
 * Decodes unsigned byte ids into BatchStatus through a map built once from the entries, so any
 * unmatched byte yields UNKNOWN.
 */
package com.galletra.cellclutch.model.enums

enum class BatchStatus(val id: UByte) {
    OK(32u),
    NOK(33u),
    TIMEOUT(34u),
    UNKNOWN(0xFFu),
}

private val mappedStatuses = BatchStatus.entries.associateBy { it.id }

fun UByte.toBatchStatus(): BatchStatus = mappedStatuses[this] ?: BatchStatus.UNKNOWN
