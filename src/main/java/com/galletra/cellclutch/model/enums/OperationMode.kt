package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchOperationMode

/**
 * Possible operation modes listed in test specification
 */
enum class OperationMode {
    /** Standalone mode - clutch will run repeated phases indefinitely by itself */
    STANDALONE,

    /** Controlled mode - clutch run will be started by the drive */
    CONTROLLED;

    /**
     * Exhaustive when, so a new mode will not compile until it is mapped.
     */
    fun toLW() = when(this) {
        STANDALONE -> CellClutchOperationMode.STANDALONE
        CONTROLLED -> CellClutchOperationMode.CONTROLLED
    }

    companion object{
        val DEFAULT = STANDALONE

        /**
         * Null or an unlisted value yields null rather than DEFAULT; callers must handle the null.
         */
        fun CellClutchOperationMode?.fromLW() = when(this) {
            CellClutchOperationMode.STANDALONE -> STANDALONE
            CellClutchOperationMode.CONTROLLED -> CONTROLLED
            else -> null
        }
    }
}
