/*
 * Names the 16-bit status codes a tool reports and turns raw codes back into constants. The codes
 * fall into groups: OK and NOK, clutch steps, batch results, and from 0x0064 upward the codes that
 * isError counts as errors. Raw codes are resolved through a lookup table built from all
 * constants, with UNKNOWN for any code not listed.
 */
package com.galletra.cellclutch.model.enums

import kotlin.ranges.UIntRange

enum class ToolError(val id: UShort) {
    OK(0x0000u),
    NOK(0xffffu),

    CLUTCH_FWD_1(0x0001u),
    CLUTCH_FWD_2(0x0002u),
    CLUTCH_FWD_3(0x0003u),
    CLUTCH_FWD_4(0x0004u),
    CLUTCH_FWD_5(0x0005u),
    CLUTCH_FWD_TIGHTENING(0x0006u),
    CLUTCH_FWD_AFTER(0x0007u),
    CLUTCH_REV_1(0x0008u),
    CLUTCH_REV_2(0x0009u),
    CLUTCH_REV_3(0x000au),
    CLUTCH_REV_4(0x000bu),
    CLUTCH_REV_5(0x000cu),
    CLUTCH_REV_TIGHTENING(0x000du),
    CLUTCH_REV_AFTER(0x000eu),

    BATCH_OK(0x0020u),
    BATCH_NOK(0x0021u),
    BATCH_TIMEOUT(0x0022u),

    INITIALIZATION(0x0064u),
    CHECKSUM_ERROR(0x0065u),
    STACK_OVERFLOW(0x0066u),
    UNEXPECTED_CONDITION(0x0067u),
    ARITHMETIK_ALLG(0x0068u),
    UNKNOWN_TYPECODE(0x0069u),

    COMMUNICATION_RS232(0x0096u),

    T_SERVO_TOO_HIGH(0x00c8u),
    T_SERVO_TOO_LOW(0x00c9u),
    T_SERVO_AT_WARN_LEVEL(0x00cau),
    T_MOTOR_TOO_HIGH(0x00d2u),
    T_MOTOR_TOO_LOW(0x00d3u),
    T_MOTOR_AT_WARN_LEVEL(0x00d4u),


    IIT_SERVO(0x00fau),
    IIT_SERVO_AT_WARN_LEVEL(0x00fcu),
    IIT_MOTOR(0x0104u),
    IIT_MOTOR_AT_WARN_LEVEL(0x0106u),

    A3931_ERROR_LOW_LOAD_CURRENT(0x014au),
    A3931_ERROR_GENERAL(0x014cu),

    VLINK_TOO_HIGH(0x015eu),
    VLINK_TOO_LOW(0x015fu),
    VLINK_TOO_LOW_WARN(0x0160u),

    A3931_ERROR_SHORT_CIRCUIT(0x0168u),
    CURRENT_OFFSET(0x0169u),

    TIME_OUT_QUICKSTOP(0x019au),

    IP_SWITCHOFF(0x01eau),
    MOTOR_STALL(0x01ebu),
    ENABLE_SIGNAL_MISSING(0x0244u),
    TRIGGER_RELEASED(0x024eu),
    REHIT_DETECTION(0x0258u),
    CROSS_THREAD_DETECTION(0x0262u),
    ANGLE_EXCEEDED(0x026cu),
    DURATION_EXCEEDED(0x026du),

    UNKNOWN(0xfffeu)
    ;

    // Codes from INITIALIZATION up to UNKNOWN count as errors
    fun isError(): Boolean {
        // For example, MOTOR_STALL at 0x01eb (491) lies inside 100..65534 and is an error.
        // BATCH_NOK at 0x0021 and NOK at 0xffff lie outside and are not.
        return id.toUInt() in ERROR_RANGE
    }

    companion object {
        private val ERROR_RANGE: UIntRange = INITIALIZATION.id.toUInt()..UNKNOWN.id.toUInt()
    }
}

/**
 * All ids are distinct, so each code maps to exactly one constant.
 */
private val mappedErrors = ToolError.values().associateBy { it.id }

fun UShort.toToolError() : ToolError {
    return mappedErrors[this] ?: ToolError.UNKNOWN
}

/**
 * The byte is widened first, so only codes 0x00 to 0xff can be reached. For example, 0x30 has no
 * constant and gives UNKNOWN.
 */
fun UByte.toToolError() : ToolError {
    return toUShort().toToolError()
}
