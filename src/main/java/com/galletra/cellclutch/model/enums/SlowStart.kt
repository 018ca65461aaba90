/*
 * Maps the three slow-start settings one to one onto the library's CellClutchSlowStart values, in
 * both directions.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.CellClutchSlowStart

enum class SlowStart {
    NORMAL,
    SLOW1,
    SLOW2;

    fun toLW(): CellClutchSlowStart {
        return when (this) {
            NORMAL -> CellClutchSlowStart.NORMAL
            SLOW1 -> CellClutchSlowStart.SLOW1
            SLOW2 -> CellClutchSlowStart.SLOW2
        }
    }

    companion object {
        val DEFAULT = NORMAL
        /**
         * A null or unmatched argument returns null rather than DEFAULT, which leaves the fallback
         * to the caller.
         */
        fun fromLW(cellClutchSlowStart: CellClutchSlowStart?) = when (cellClutchSlowStart) {
            CellClutchSlowStart.NORMAL -> NORMAL
            CellClutchSlowStart.SLOW1 -> SLOW1
            CellClutchSlowStart.SLOW2 -> SLOW2
            else -> null
        }
    }

}
