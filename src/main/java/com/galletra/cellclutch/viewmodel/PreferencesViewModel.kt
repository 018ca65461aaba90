/*
 * Exposes three user preferences as JavaFX properties linked both ways to a konf Config: a
 * property change is written into the config, and a set on the matching PreferencesSpec item is
 * passed back into the property through setOnChange.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.PreferencesSpec
import com.uchuhimo.konf.Config
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty

class PreferencesViewModel(conf: Config) {

  val autoConnectOnStartup = SimpleBooleanProperty(conf[PreferencesSpec.autoConnectOnStartup])
      .apply {
        onChange {
          conf[PreferencesSpec.autoConnectOnStartup] = it
        }
      }

  val readSettingsAfterAutoConnect = SimpleBooleanProperty(conf[PreferencesSpec.readSettingsAfterAutoConnect])
      .apply {
        onChange {
          conf[PreferencesSpec.readSettingsAfterAutoConnect] = it
        }
      }

  val unitSystem = SimpleObjectProperty(conf[PreferencesSpec.unitSystem])
      .apply {
        onChange {
          conf[PreferencesSpec.unitSystem] = it
        }
      }

  /**
   * Registers the config-to-property direction; without it, values set on these spec items would
   * never reach the properties shown in the view.
   */
  init {
    PreferencesSpec.autoConnectOnStartup.onSet {
      autoConnectOnStartup.setOnChange(it)
    }
    PreferencesSpec.readSettingsAfterAutoConnect.onSet {
      readSettingsAfterAutoConnect.setOnChange(it)
    }
    PreferencesSpec.unitSystem.onSet {
      unitSystem.setOnChange(it)
    }
  }
}
