/*
 * Builds the localized "Tool" menu, whose items connect, disconnect, read and write device
 * settings, update firmware, edit wireless settings and open information dialogs. Each item's
 * label is bound to a bundle string, and most items' enabled state is bound to properties from the
 * view models and ToolActions, so availability updates on its own as connection state or warnings
 * change. Clicks go to ToolActions, the ToolMenuViewModel or a newly built dialog. The caller
 * should set owner so that result downloads get a parent window and the menu bar gets focus when
 * the menu opens.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.CatalogInformationViewModel
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.ReverseApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.ServiceInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.lwcomm.conn.ConnectionType

import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem

import org.kordamp.ikonli.fontawesome5.FontAwesomeBrands
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class ToolMenu(

    bundle: MessageBundle,
    toolMenuViewModel: ToolMenuViewModel,
    catalogInfoViewModel: CatalogInformationViewModel,
    serviceInformationViewModel: ServiceInformationViewModel,
    fwdAppSettingsViewModel: ForwardApplicationSettingsViewModel,
    revAppSettingsViewModel: ReverseApplicationSettingsViewModel,
    toolActions: ToolActions

) : Menu() {

    /**
     * Set from outside after construction; while it is null, downloadResults receives a null
     * window and the showing handler does nothing.
     */
    var owner: MenuBar? = null

    private val connectSerial: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.ConnectSerialPort"))
        graphic = SizedFontIcon(FontAwesomeBrands.USB)
        // Disabled while connected, so a new serial link can only be started when there is no
        // active connection.
        disableProperty().bind(toolMenuViewModel.connected)
        setOnAction {
            toolActions.connectSerial()
        }
    }

    private val connectTcp: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.ConnectTCP"))
        graphic = SizedFontIcon(FontAwesomeSolid.NETWORK_WIRED)
        disableProperty().bind(toolMenuViewModel.connected)
        setOnAction {
            toolActions.connectTcp()
        }
    }

    private val reconnect: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Reconnect"))
        graphic = SizedFontIcon(FontAwesomeSolid.SYNC_ALT)
        // Enabled once a previous connection has been described, whatever the current connected
        // state.
        disableProperty().bind(toolMenuViewModel.lastConnectionDescription.isNull)
        setOnAction {
            toolActions.reconnect()
        }
    }

    private val disconnect: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.Disconnect"))
        graphic = SizedFontIcon(FontAwesomeSolid.TIMES)
        // Unlike the other actions, disconnect goes straight to the view model instead of through
        // ToolActions.
        disableProperty().bind(toolMenuViewModel.connected.not())
        setOnAction {
            toolMenuViewModel.disconnect()
        }
    }

    private val readSettings: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.ReadSettings"))
        graphic = SizedFontIcon(FontAwesomeSolid.DOWNLOAD)
        // Disabled when not connected or when a gear translation warning is active.
        disableProperty().bind(
                toolMenuViewModel.connected.not().or(toolActions.gearTranslationWarning)
        )
        setOnAction {
            toolActions.readSettings()
        }
    }

    private val writeSettings: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.WriteSettings"))
        graphic = SizedFontIcon(FontAwesomeSolid.UPLOAD)
        // Writing is also blocked by the speed warning: connected, no gear warning but speed
        // warning true still gives disabled.
        disableProperty().bind(
                toolMenuViewModel.connected.not().or(
                        toolActions.gearTranslationWarning.or(toolActions.speedWarning)
                )
        )
        setOnAction {
            toolActions.writeSettings()
        }
    }

    private val firmwareUpdate: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.FirmwareUpdate"))
        graphic = SizedFontIcon(FontAwesomeSolid.MICROCHIP)
        // Like the connect items, this is enabled only while disconnected.
        disableProperty().bind(toolMenuViewModel.connected)
        setOnAction {
            toolActions.updateFirmware()
        }
    }

    private val wifiSettings: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.WifiSettings"))
        graphic = SizedFontIcon(FontAwesomeSolid.WIFI)
        // Enabled only when all three hold: connected, catalog tool type WIFI, and a SERIAL
        // connection; a TCP connection to a WIFI tool leaves it disabled.
        disableProperty().bind(
                toolMenuViewModel.connected.not()
                        .or(catalogInfoViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI))
                        .or(toolMenuViewModel.connectionType.isNotEqualTo(ConnectionType.SERIAL))
        )
        setOnAction {
            toolActions.editWlanSettings()
        }
    }

    private val bluetoothSettings: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.BluetoothSettings"))
        graphic = SizedFontIcon(FontAwesomeBrands.BLUETOOTH_B)
        // Uses the same three conditions as the Wi-Fi item, including the WIFI tool type check.
        disableProperty().bind(
                toolMenuViewModel.connected.not()
                        .or(catalogInfoViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI))
                        .or(toolMenuViewModel.connectionType.isNotEqualTo(ConnectionType.SERIAL))
        )
        setOnAction {
            toolActions.editBluetoothSettings()
        }
    }

    private val downloadResults: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.DownloadResults"))
        graphic = SizedFontIcon(FontAwesomeSolid.POLL_H)
        disableProperty().bind(toolMenuViewModel.connected.not())
        setOnAction {
            // The safe-call chain passes null when owner is unset or not yet in a scene with a
            // window.
            toolActions.downloadResults(owner?.scene?.window)
        }
    }

    private val catalogInfo: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.CatalogInformation"))
        graphic = SizedFontIcon(FontAwesomeSolid.INFO_CIRCLE)
        disableProperty().bind(toolMenuViewModel.connected.not())
        setOnAction {
            // A fresh dialog is built on each click, sharing the same catalog view model.
            CatalogInformationDialog(bundle, catalogInfoViewModel).show()
        }
    }

    private val serviceInfo: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.ServiceInformation"))
        graphic = SizedFontIcon(FontAwesomeSolid.TOOLS)
        disableProperty().bind(toolMenuViewModel.connected.not())
        setOnAction {
            ServiceInformationDialog(bundle, serviceInformationViewModel).show()
        }
    }

    /**
     * Has no disable binding, so it is available even while disconnected.
     */
    private val appSettingsGraph: MenuItem = MenuItem().apply {
        textProperty().bind(bundle.stringBinding("label.AppSettingsGraph"))
        graphic = SizedFontIcon(FontAwesomeSolid.CHART_LINE)
        setOnAction {
            AppSettingsGraphDialog(
                    bundle, fwdAppSettingsViewModel, revAppSettingsViewModel
            ).show()
        }
    }

    init {
        textProperty().bind(bundle.stringBinding("label.Tool"))
        // Insertion order is display order; the separators split connection items, device settings
        // items and information items.
        items.addAll(
                connectSerial,
                connectTcp,
                reconnect,
                disconnect,
                SeparatorMenuItem(),
                readSettings,
                writeSettings,
                firmwareUpdate,
                wifiSettings,
                bluetoothSettings,
                SeparatorMenuItem(),
                downloadResults,
                catalogInfo,
                serviceInfo,
                appSettingsGraph
        )
        // Each time the menu is about to show, focus is requested on the owner menu bar, if one is
        // set.
        setOnShowing {
            owner?.requestFocus()
        }
    }
}
