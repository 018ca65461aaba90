/*
 * Builds a fixed titled panel of icon buttons for tool connection, programming and data actions,
 * laid out as three labelled rows in a grid. Each button's disabled state is bound to observable
 * state from the view models and ToolActions, so buttons enable and disable themselves as the
 * connection or warnings change. Clicks either delegate to ToolActions, call the tool menu view
 * model, or open a dialog built from the matching view model. Warning icons sit over the read and
 * write buttons and appear only while their warning flag is true. All texts are bound to the
 * message bundle so they follow locale changes.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.CatalogInformationViewModel
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.ReverseApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.ServiceInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.lwcomm.conn.ConnectionType

import java.text.MessageFormat

import javafx.beans.binding.Bindings
import javafx.geometry.Insets
import javafx.scene.control.Button
import javafx.scene.control.Label
import javafx.scene.control.TitledPane
import javafx.scene.control.Tooltip
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color

import org.kordamp.ikonli.fontawesome5.FontAwesomeBrands
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class ToolActionsPane(
    bundle: MessageBundle,
    toolMenuViewModel: ToolMenuViewModel,
    catalogInfoViewModel: CatalogInformationViewModel,
    serviceInformationViewModel: ServiceInformationViewModel,
    fwdAppSettingsViewModel: ForwardApplicationSettingsViewModel,
    revAppSettingsViewModel: ReverseApplicationSettingsViewModel,
    toolActions: ToolActions
) : TitledPane() {
    /**
     * Layout sizes in pixels, shared by the grid, the labels, the buttons and the warning icons.
     */
    companion object {
        private const val GAP = 1

        private const val PADDING = 2

        private const val ICON_SIZE = 16

        /**
         * LABEL_WIDTH is applied both to each row label and to the grid's first column, so the
         * buttons start at the same horizontal position in every row.
         */
        private const val LABEL_WIDTH = 170
        private const val BUTTON_WIDTH = 35

        private const val BUTTON_PADDING = 1
    }

    /**
     * Row labels; their texts are bound rather than set once, so they change when the bundle's
     * texts change.
     */
    private val connectionLabel = Label()
            .apply {
                prefWidth = LABEL_WIDTH.toDouble()
                textProperty().bind(bundle.stringBinding("label.Connection"))
            }

    private val programmingLabel = Label()
            .apply {
                prefWidth = LABEL_WIDTH.toDouble()
                textProperty().bind(bundle.stringBinding("label.Programming"))
            }

    private val dataLabel = Label()
            .apply {
                prefWidth = LABEL_WIDTH.toDouble()
                textProperty().bind(bundle.stringBinding("label.Data"))
            }

    /**
     * Serial and TCP connect are enabled only while not connected, so a second connection cannot
     * be started over an open one.
     */
    private val connectSerialButton = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.ConnectSerialPort")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeBrands.USB)
                disableProperty().bind(toolMenuViewModel.connected)
                setOnAction { toolActions.connectSerial() }
            }

    private val connectTcpButton = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.ConnectTCP")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.NETWORK_WIRED)
                disableProperty().bind(toolMenuViewModel.connected)
                setOnAction { toolActions.connectTcp() }
            }

    /**
     * Reconnect is enabled whenever a last connection description is non-null, whether or not a
     * connection is currently open.
     */
    private val reconnectButton = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.Reconnect")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.SYNC_ALT)
                disableProperty().bind(toolMenuViewModel.lastConnectionDescription.isNull)
                setOnAction { toolActions.reconnect() }
            }

    /**
     * Disconnect uses the inverse binding of the connect buttons, so it is enabled only while
     * connected. It calls the view model directly instead of going through ToolActions.
     */
    private val disconnectButton = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.Disconnect")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.TIMES)
                disableProperty().bind(toolMenuViewModel.connected.not())
                setOnAction { toolMenuViewModel.disconnect() }
            }

    /**
     * Reading is disabled when not connected or while the gear translation warning is true. For
     * example, connected true with the warning true gives false or true, which is true, so the
     * button stays disabled.
     */
    private val readSettings = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.ReadSettings")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.DOWNLOAD)
                disableProperty().bind(toolMenuViewModel.connected.not().or(toolActions.gearTranslationWarning))
                setOnAction { toolActions.readSettings() }
            }

    /**
     * Writing adds the speed warning to the read conditions, so any one of three states disables
     * it: not connected, gear translation warning, or speed warning.
     */
    private val writeSettings = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.WriteSettings")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.UPLOAD)
                disableProperty().bind(toolMenuViewModel.connected.not().or(toolActions.gearTranslationWarning).or(toolActions.speedWarning))
                setOnAction { toolActions.writeSettings() }
            }

    /**
     * Each warning icon shares a StackPane with the button it belongs to. Its visibility follows
     * the same flag that disables that button, so a disabled read or write button shows the
     * warning that blocks it.
     */
    private val gearTranslationWarningRead = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE)
            .apply {
                iconColor = Color.FIREBRICK
                Tooltip.install(this, DefaultTooltip()
                        .apply { textProperty().bind(bundle.stringBinding("tooltip.GearTranslationWarning")) })
                visibleProperty().bind(toolActions.gearTranslationWarning)
            }

    /**
     * This is a separate instance from the read icon because a JavaFX node can have only one
     * parent, and this one goes into the write button's StackPane.
     */
    private val gearTranslationWarningWrite = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE)
            .apply {
                iconColor = Color.FIREBRICK
                Tooltip.install(this, DefaultTooltip()
                        .apply { textProperty().bind(bundle.stringBinding("tooltip.GearTranslationWarning")) })
                visibleProperty().bind(toolActions.gearTranslationWarning)
            }

    private val speedWarningWrite = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE)
            .apply {
                iconColor = Color.FIREBRICK
                Tooltip.install(this, DefaultTooltip()
                        .apply {
                            // The raw pattern is kept as a binding so the computed text below can
                            // list it as a dependency.
                            val msg = bundle.stringBinding("tooltip.SpeedsWarning")
                            // Re-format the speed limits whenever the message, the limits or the locale change
                            textProperty().bind(Bindings.createStringBinding({
                                // The pattern's {0} and {1} placeholders receive minSpeed and
                                // maxSpeed in that order. Formatting with the bundle locale gives
                                // locale-specific number formatting.
                                MessageFormat(msg.get(), bundle.locale).format(arrayOf<Number>(toolActions.minSpeed.value, toolActions.maxSpeed.value))
                            }, msg, toolActions.minSpeed, toolActions.maxSpeed, bundle.localeProperty))
                        })
                // Shown on top of the write button while speedWarning is true, the same flag that
                // disables writing.
                visibleProperty().bind(toolActions.speedWarning)
            }

    /**
     * Firmware update is enabled only while not connected, the same condition as the connect
     * buttons.
     */
    private val firmwareUpdate = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.FirmwareUpdate")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.MICROCHIP)
                disableProperty().bind(toolMenuViewModel.connected)
                setOnAction { toolActions.updateFirmware() }
            }

    /**
     * All three conditions must hold for WLAN settings to be enabled: connected, catalog tool type
     * WIFI, and connection type SERIAL. For example, a connected WIFI tool reached over TCP leaves
     * the button disabled.
     */
    private val wifiSettings = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.WifiSettings")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.WIFI)
                disableProperty().bind(toolMenuViewModel.connected.not().or(catalogInfoViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI)).or(toolMenuViewModel.connectionType.isNotEqualTo(ConnectionType.SERIAL)))
                setOnAction { toolActions.editWlanSettings() }
            }

    /**
     * Bluetooth settings use exactly the same condition as the WLAN button, including the WIFI
     * tool type check.
     */
    private val bluetoothSettings = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.BluetoothSettings")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeBrands.BLUETOOTH_B)
                disableProperty().bind(toolMenuViewModel.connected.not().or(catalogInfoViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI)).or(toolMenuViewModel.connectionType.isNotEqualTo(ConnectionType.SERIAL)))
                setOnAction { toolActions.editBluetoothSettings() }
            }

    private val downloadResults = Button()
            .apply {
                // Enabled only while connected, like the information buttons below.
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.DownloadResults") )})
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.POLL_H)
                disableProperty().bind(toolMenuViewModel.connected.not())
                // The owning window is looked up at click time; scene?.window passes null if the
                // pane is not in a scene when clicked.
                setOnAction { toolActions.downloadResults(scene?.window) }
            }

    private val catalogInfo = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.CatalogInformation")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())

                graphic = SizedFontIcon(FontAwesomeSolid.INFO_CIRCLE)
                disableProperty().bind(toolMenuViewModel.connected.not())
                // A new dialog is created on each click and reads from catalogInfoViewModel.
                setOnAction { CatalogInformationDialog(bundle, catalogInfoViewModel).show() }
            }

    private val serviceInfo = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.ServiceInformation")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.TOOLS)
                disableProperty().bind(toolMenuViewModel.connected.not())
                // As with catalog information, each click builds a fresh dialog from
                // serviceInformationViewModel.
                setOnAction { ServiceInformationDialog(bundle, serviceInformationViewModel).show() }
            }

    private val appSettingsGraph = Button()
            .apply {
                Tooltip.install(this, DefaultTooltip().apply { textProperty().bind(bundle.stringBinding("label.AppSettingsGraph")) })
                prefWidth = BUTTON_WIDTH.toDouble()
                padding = Insets(BUTTON_PADDING.toDouble())
                graphic = SizedFontIcon(FontAwesomeSolid.CHART_LINE)
                // This button has no disable binding, so it stays enabled while disconnected and
                // opens the graph from the forward and reverse settings view models.
                setOnAction { AppSettingsGraphDialog(bundle, fwdAppSettingsViewModel, revAppSettingsViewModel).show() }
            }

    init {
        styleClass.add("section")
        textProperty().bind(bundle.stringBinding("label.ToolActions"))
        // The panel cannot be collapsed and does not take keyboard focus itself.
        isCollapsible = false
        isFocusTraversable = false
        GridPane().apply {
            vgap = GAP.toDouble()
            hgap = GAP.toDouble()
            padding = Insets(PADDING.toDouble())
            // Only the label column gets a constraint; the button columns size themselves from
            // their contents.
            columnConstraints.addAll(
                    ColumnConstraints().apply { prefWidth = LABEL_WIDTH.toDouble() }
            )
            // Passing rowCount appends each row below the previous one: rowCount is 0 for the
            // first row, then 1, then 2. The label takes column 0 and the buttons fill columns
            // from 1 onward.
            addRow(this.rowCount, connectionLabel, connectSerialButton, connectTcpButton, reconnectButton, disconnectButton)
            // The programming row has five controls after its label, while the other rows have
            // four. The StackPanes let the warning icons overlay their buttons without taking
            // extra grid cells.
            addRow(this.rowCount, programmingLabel, StackPane(readSettings, gearTranslationWarningRead), StackPane(writeSettings, gearTranslationWarningWrite, speedWarningWrite), firmwareUpdate, wifiSettings, bluetoothSettings)
            addRow(this.rowCount, dataLabel, downloadResults, catalogInfo, serviceInfo, appSettingsGraph)
        }.let { content = it }
    }
}
