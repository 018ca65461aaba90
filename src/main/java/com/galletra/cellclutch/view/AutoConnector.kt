/*
 * Reconnects to the tool last used, based on values saved in the config, then reads the tool's
 * identity and, if the preferences allow, its settings. connect picks TCP or serial from the saved
 * connection type and chains the follow-up work on the completion of the connect job. If the type,
 * address or port is missing, the chain is null and nothing further runs.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.PreferencesSpec
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.ProductInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.lwcomm.conn.ConnectionType
import com.uchuhimo.konf.Config

class AutoConnector(
    private val toolMenuViewModel: ToolMenuViewModel,
    val productInformationViewModel: ProductInformationViewModel,
    val conf: Config,
    val toolActions: ToolActions
) {
    fun connect() {
        conf[LastValuesSpec.connType]?.let { type ->
            when (type) {
                ConnectionType.TCP -> conf[LastValuesSpec.tcpAddress]?.let { address ->
                    toolMenuViewModel.connectTcp(address)
                }
                ConnectionType.SERIAL -> conf[LastValuesSpec.serialPort]?.let { port ->
                    toolMenuViewModel.connectSerial(port)
                }
            }
        }?.invokeOnCompletion {
            // This runs once the connect job completes, whether or not the connection succeeded.
            toolMenuViewModel.fetchToolIdent().invokeOnCompletion {
                // A missing gear translation counts as 0.0, so settings are read only when the
                // preference is on and a positive value is known.
                if (conf[PreferencesSpec.readSettingsAfterAutoConnect] &&
                    (productInformationViewModel.gearTranslation.get() ?: 0.0) > 0.0
                ) {
                    toolActions.readSettings()
                }
            }
        }
    }

    fun connectOnStartup() {
        if (conf[PreferencesSpec.autoConnectOnStartup]) {
            connect()
        }
    }
}
