package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchEnableRotation

/**
 * Cell Clutch Operation Enabled Direction
 *
 * Possible rotation directions for operation listed in test specification
 *
 * Both rotation directions are enabled when Cell Clutch mode was started
 * Forward rotation is only enabled, reverse rotation directions not enabled results in an EoT with **_End of Operation_** outcome when rotated in the wrong direction
 * Reverse rotation is only enabled, forward rotation directions not enabled results in an EoT with **_End of Operation_** outcome when rotated in the wrong direction
 */
enum class EnableRotation{
    /** Both */
    BOTH,

    /** Forward */
    FWD,

    /** Reverse */
    REV;

    companion object{
        val DEFAULT = BOTH

        /**
         * Null or any value not listed here returns null, not DEFAULT, so each caller chooses its
         * own fallback.
         */
        fun CellClutchEnableRotation?.fromLW() = when(this) {
            CellClutchEnableRotation.BOTH -> EnableRotation.BOTH
            CellClutchEnableRotation.FORWARD -> EnableRotation.FWD
            CellClutchEnableRotation.REVERSE -> EnableRotation.REV
            else -> null
        }
    }
    /**
     * The when is exhaustive with no else, so adding a constant fails to compile until its wire
     * value is mapped here.
     */
    fun toLW() = when(this) {
        BOTH -> CellClutchEnableRotation.BOTH
        FWD -> CellClutchEnableRotation.FORWARD
        REV -> CellClutchEnableRotation.REVERSE
    }
}
