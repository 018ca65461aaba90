package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import kotlin.math.abs
import mu.KotlinLogging

internal val logger = KotlinLogging.logger {}

/**
 * Direction travels only in the speed sign: FWD sends a positive speed, any other rotation a
 * negative one, whatever sign speed held.
 */
fun NonTighteningPhase.toLW(number: UByte) = CellClutchApplicationPhase(
    number, 0u, (if (rotation == Rotation.FWD) abs(speed) else -abs(speed)).toShort(), angle.toShort().toUShort(), duration.toShort().toUShort()
).also {
    it.active = active
    it.condition = condition.toLW()
}

fun TighteningPhase.toLW(number: UByte) = CellClutchApplicationPhase(
    number, 0u, (if (rotation == Rotation.FWD) abs(speed) else -abs(speed)).toShort(), angleLimit.toShort().toUShort(), durationLimit.toShort().toUShort()
).also {
    it.active = active
    // Tightening phases send their limit type in the condition slot.
    it.condition = limitType.toLW()
}
