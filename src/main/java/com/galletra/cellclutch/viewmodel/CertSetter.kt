/*
 * Function object that, when applied to a ToolSettings, overwrites its wifiSettings.cert with the
 * captured string.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class CertSetter(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.cert = newValue
    }
}
