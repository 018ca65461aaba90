/*
 * Maps a nullable LiveWire boolean to ON or OFF and back; null and false both become OFF.
 */
package com.galletra.cellclutch.model.enums

enum class RevOkNokIndication {
    ON,
    OFF;

    companion object {
        fun Boolean?.revOkNokIndicationFromLW(): RevOkNokIndication {
            return if (this == true) ON else OFF
        }

        val DEFAULT = ON
    }

    fun toLW() = when(this) {
        ON -> true
        OFF -> false
    }
}
