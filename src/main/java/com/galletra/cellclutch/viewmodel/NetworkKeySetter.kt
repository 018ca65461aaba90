/*
 * Captures a string and, on invocation, overwrites wifiSettings.networkKey of the passed
 * ToolSettings with it.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class NetworkKeySetter(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.networkKey = newValue
    }
}
