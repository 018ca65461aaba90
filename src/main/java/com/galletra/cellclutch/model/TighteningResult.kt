package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.ToolError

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
