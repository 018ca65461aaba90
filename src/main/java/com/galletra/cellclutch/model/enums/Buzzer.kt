/*
 * Two-state buzzer setting whose Boolean conversion maps true to ON and both null and false to
 * OFF.
 */
package com.galletra.cellclutch.model.enums

enum class Buzzer {
    ON,
    OFF
    ;

    companion object {
        val DEFAULT = ON

        fun Boolean?.buzzerFromLW() = if (this == true) ON else OFF
    }

    fun toLW(): Boolean = this == ON
}
