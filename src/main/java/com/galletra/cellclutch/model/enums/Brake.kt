/*
 * Two-state brake setting whose Boolean conversion maps true to ON and both null and false to OFF.
 */
package com.galletra.cellclutch.model.enums

enum class Brake {
    ON,
    OFF
    ;

    companion object {
        val DEFAULT = ON

        fun Boolean?.brakeFromLW() = if (this == true) ON else OFF
    }

    fun toLW(): Boolean = this == ON
}
