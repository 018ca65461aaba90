/*
 * Captures a string and, when invoked on a ToolSettings, writes it into wifiSettings.certPassword
 * in place.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettings

internal class CertPasswordSetter(private val newValue: String) : (ToolSettings) -> Unit {
    override fun invoke(it: ToolSettings) {
        it.wifiSettings.certPassword = newValue
    }
}
