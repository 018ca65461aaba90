/*
 * Defines konf preference items, each optional with a default: auto-connect and the settings read
 * after it are on, and units are metric.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.UnitSystem
import com.uchuhimo.konf.ConfigSpec

object PreferencesSpec : ConfigSpec() {
    val autoConnectOnStartup by optional(true)
    val readSettingsAfterAutoConnect by optional(true)
    val unitSystem by optional(UnitSystem.METRIC)
}
