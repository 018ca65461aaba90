package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchPhaseCondition

/** Possible types of phase conditions */
enum class PhaseCondition {
    /** Compared against the since last start angle accumulated by the pod */
    ANGLE,

    /** Compared against the time since the phase has started */
    DURATION;

    /**
     * Exhaustive when, so a new condition must be mapped before it compiles.
     */
    fun toLW() = when(this) {
        ANGLE -> CellClutchPhaseCondition.ANGLE
        DURATION -> CellClutchPhaseCondition.DURATION
    }

    companion object {
        val DEFAULT = ANGLE

        /**
         * Null or an unlisted value yields null, not DEFAULT.
         */
        fun CellClutchPhaseCondition?.fromLW() = when(this) {
            CellClutchPhaseCondition.ANGLE -> ANGLE
            CellClutchPhaseCondition.DURATION -> DURATION
            else -> null
        }
    }
}
