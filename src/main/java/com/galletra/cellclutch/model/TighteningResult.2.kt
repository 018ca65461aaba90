package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.toBatchStatus
import com.galletra.cellclutch.model.enums.toToolError
import com.galletra.lwcomm.msg.GetCellClutchResultEraseReply
import com.galletra.lwcomm.msg.GetCellClutchResultKeepReply

/**
 * A zero rundown counter or zero batch status becomes null, just like a missing field. A missing
 * error code reads as ToolError.OK with code 0, and other missing numbers default to 0.
 */
fun GetCellClutchResultEraseReply.toResult() = TighteningResult(
    totalRundownCounter = totalRundownCounter?.takeIf { it != 0u },
    toolError = errorCode?.toToolError() ?: ToolError.OK,
    errorCode = errorCode?.toShort() ?: 0,
    maxSpeedRpm = maxSpeedRpm?.toShort() ?: 0,
    totalNumberOfActuators = totalNumber?.toShort() ?: 0,
    batchStatus = batchStatus?.takeIf { it != 0u.toUByte() }?.let { it.toBatchStatus() },
    batchSize = batchSize ?: 0u,
    batchCounter = batchCounter ?: 0u,
)

/**
 * Mirrors the erase-reply mapping field for field, so a change to one needs the same change here.
 */
fun GetCellClutchResultKeepReply.toResult() = TighteningResult(
    totalRundownCounter = totalRundownCounter?.takeIf { it != 0u },
    toolError = errorCode?.toToolError() ?: ToolError.OK,
    errorCode = errorCode?.toShort() ?: 0,
    maxSpeedRpm = maxSpeedRpm?.toShort() ?: 0,
    totalNumberOfActuators = totalNumber?.toShort() ?: 0,
    batchStatus = batchStatus?.takeIf { it != 0u.toUByte() }?.let { it.toBatchStatus() },
    batchSize = batchSize ?: 0u,
    batchCounter = batchCounter ?: 0u,
)
