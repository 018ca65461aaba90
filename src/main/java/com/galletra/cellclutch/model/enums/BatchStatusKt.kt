@file:JvmName("BatchStatusKt")

package com.galletra.cellclutch.model.enums

/**
 * Built once. If two entries shared an id, associateBy would keep only the last.
 */
private val mappedErrors = BatchStatus.entries.associateBy { it.id }

/**
 * Any byte other than 32, 33 or 34 gives UNKNOWN, including 0xFF itself.
 */
fun UByte.toBatchStatus(): BatchStatus = mappedErrors[this] ?: BatchStatus.UNKNOWN
