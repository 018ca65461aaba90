/*
 * Maps either of two reply message types onto one TighteningResult using identical defaulting
 * rules, so callers get the same shape whichever reply arrived.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.toBatchStatus
import com.galletra.cellclutch.model.enums.toToolError
import com.galletra.lwcomm.msg.GetCellClutchResultEraseReply
import com.galletra.lwcomm.msg.GetCellClutchResultKeepReply

data class TighteningResult(
    var totalRundownCounter: UInt?,
    var error: ToolError,
    var errorCode: UShort,
    var maxSpeed: Short,
    var totalNumber: UShort,
    var batchStatus: BatchStatus?,
    var batchSize: UByte?,
    var batchCounter: UByte?
)

/**
 * A zero rundown counter or zero batch status becomes null rather than a value, missing numbers
 * become 0, and a missing error code becomes ToolError.OK; for example, batchStatus 0 yields null
 * and skips toBatchStatus().
 */
fun GetCellClutchResultEraseReply.toResult() = TighteningResult(
    totalRundownCounter = totalRundownCounter?.takeIf { it != 0u },
    error = errorCode?.toToolError() ?: ToolError.OK,
    errorCode = errorCode?.toUShort() ?: 0u,
    maxSpeed = maxSpeedRpm?.toShort() ?: 0,
    totalNumber = totalNumber?.toUShort() ?: 0u,
    batchStatus = batchStatus?.takeIf { it != 0u.toUByte() }?.toBatchStatus(),
    batchSize = batchSize ?: 0u,
    batchCounter = batchCounter ?: 0u,
)

/**
 * Mirrors the erase-reply mapping line for line, so any change to one should be made to the other.
 */
fun GetCellClutchResultKeepReply.toResult() = TighteningResult(
    totalRundownCounter = totalRundownCounter?.takeIf { it != 0u },
    error = errorCode?.toToolError() ?: ToolError.OK,
    errorCode = errorCode?.toUShort() ?: 0u,
    maxSpeed = maxSpeedRpm?.toShort() ?: 0,
    totalNumber = totalNumber?.toUShort() ?: 0u,
    batchStatus = batchStatus?.takeIf { it != 0u.toUByte() }?.toBatchStatus(),
    batchSize = batchSize ?: 0u,
    batchCounter = batchCounter ?: 0u,
)
