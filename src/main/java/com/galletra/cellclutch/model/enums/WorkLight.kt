/*
 * Maps the work-light brightness setting to and from the lwcomm CellClutchWorkLight value, with
 * BRIGHT as the default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchWorkLight

enum class WorkLight {
    BRIGHT,
    DIM,
    OFF;

    fun toLW(): CellClutchWorkLight = when (this) {
        OFF -> CellClutchWorkLight.OFF
        BRIGHT -> CellClutchWorkLight.BRIGHT
        DIM -> CellClutchWorkLight.DIM
    }

    companion object {
        val DEFAULT = BRIGHT

        /**
         * The else branch covers null, so a null input returns null instead of DEFAULT.
         */
        fun CellClutchWorkLight?.fromLW(): WorkLight? = when (this) {
            CellClutchWorkLight.BRIGHT -> BRIGHT
            CellClutchWorkLight.DIM -> DIM
            CellClutchWorkLight.OFF -> OFF
            else -> null
        }
    }
}
