/*
 * Converts a phase rotation direction between this enum and LiveWire's CellClutchPhaseRotation;
 * FWD is the default.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchPhaseRotation

/** Possible rotation directions as listed in test specification */
enum class Rotation{
    FWD,
    REV;

    fun toLW() = when(this) {
        FWD -> CellClutchPhaseRotation.FORWARD
        REV -> CellClutchPhaseRotation.REVERSE
    }

    companion object {
        val DEFAULT = FWD

        /**
         * A null receiver or any unmapped LiveWire value yields null rather than DEFAULT.
         */
        fun CellClutchPhaseRotation?.fromLW() = when(this) {
            CellClutchPhaseRotation.FORWARD -> FWD
            CellClutchPhaseRotation.REVERSE -> REV
            else -> null
        }
    }
}
