/*
 * Applying this function object to a ToolSettings stores the captured flag in
 * wifiSettings.ipConflictDetection, mutating that object directly.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class IpConflictDetectionSetter(private val newValue: Boolean) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.ipConflictDetection = newValue
    }
}
