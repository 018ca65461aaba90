/*
 * Assigns the captured string to wifiSettings.password of the ToolSettings it receives, changing
 * that object in place.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class PasswordSetter(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.password = newValue
    }
}
