/*
 * Maps the three status-light levels one to one onto the library's CellClutchStatusLight values,
 * with BRIGHT as the default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchStatusLight

enum class StatusLight {
    BRIGHT,
    DIM,
    OFF;

    fun toLW() : CellClutchStatusLight {
        return when (this) {
            OFF -> CellClutchStatusLight.OFF
            BRIGHT -> CellClutchStatusLight.BRIGHT
            DIM -> CellClutchStatusLight.DIM
        }
    }

    companion object {
        val DEFAULT = BRIGHT
        /**
         * A null input gives null, because DEFAULT is not applied here, so callers that need a
         * value must fall back themselves.
         */
        fun fromLW(cellClutchStatusLight: CellClutchStatusLight?) = when (cellClutchStatusLight) {
            CellClutchStatusLight.OFF -> OFF
            CellClutchStatusLight.BRIGHT -> BRIGHT
            CellClutchStatusLight.DIM -> DIM
            else -> null
        }
    }
}
