/*
 * Shows a modal choice dialog for picking a serial port, preselecting the port whose name was last
 * stored in the config. A refresh button re-scans the ports, a check box is added below the
 * choice, and each port is shown as its system name plus description. Whenever the dialog's result
 * is set, the chosen port name and the serial connection type are written back to the config.
 * showAndWaitEx returns the chosen port together with the check box state.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.lwcomm.conn.ConnectionType
import com.fazecast.jSerialComm.SerialPort
import com.uchuhimo.konf.Config
import java.util.Optional
import javafx.beans.binding.Bindings
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.ComboBox
import javafx.scene.image.Image
import javafx.scene.layout.GridPane
import javafx.scene.text.Text
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.util.StringConverter
import jfxtras.styles.jmetro.FlatChoiceDialog
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeBrands
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * ports defaults to a fresh scan; the initial selection is null when no name is stored or no
 * listed port has that name.
 */
class SerialPortDialog(
    bundle: MessageBundle,
    conf: Config,
    ports: List<SerialPort> = serialPorts,
) :
    FlatChoiceDialog<SerialPort>(
        conf[LastValuesSpec.serialPort]?.let { findPortByName(it, ports) },
        ports
    ) {
    companion object {
        private const val WIDTH = 450
        private const val ICON_SIZE = 32
        private const val VGAP = 10

        private fun findPortByName(name: String, values: List<SerialPort>) =
            values.find { it.systemPortName == name }

        /**
         * A getter rather than a stored value, so each read calls getCommPorts again and returns a
         * newly sorted list.
         */
        private val serialPorts get() = SerialPort.getCommPorts().sortedBy { it.systemPortName }
    }

    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    private val refreshButton = Button().apply {
        graphic = SizedFontIcon(FontAwesomeSolid.SYNC)
        setOnAction {
            // Captured before setAll replaces the items, so the old port name is still known when
            // searching the new list.
            val selectedBefore = selectedItem
            // Re-scan the ports and keep the previous selection if it is still present
            selectedItem = serialPorts.let { ports ->
                items.setAll(ports)
                // Matches by systemPortName, not by object, so a port found again by the new scan
                // counts as the same port; if it is gone, the selection becomes null.
                ports.find { it.systemPortName == selectedBefore?.systemPortName }
            }
        }
    }
    private val readSettingsCheckBox = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.ReadSettings"))
        isSelected = true
    }

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)

        titleProperty().bind(
            Bindings.concat(
                bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()
            ))
        headerTextProperty().bind(bundle.stringBinding("label.SerialPortDialogTitle"))
        contentTextProperty().bind(bundle.stringBinding("label.SerialPortName"))
        graphic = SizedFontIcon(FontAwesomeBrands.USB, ICON_SIZE)
        isResizable = false

        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)
        dialogPane.content.let { pane ->
            if (pane is GridPane) {
                pane.vgap = VGAP.toDouble()
                // Placing the button at columnCount puts it in a new column on the combo box's
                // row.
                pane.add(refreshButton, pane.columnCount, 0)
                // The empty Text fills the first column, so the check box lines up under the combo
                // box.
                pane.addRow(pane.rowCount, Text(), readSettingsCheckBox)

                val cbPort =
                    pane.children.filterIsInstance<ComboBox<SerialPort>>().firstOrNull()
                cbPort?.converter = object : StringConverter<SerialPort>() {
                    override fun toString(port: SerialPort?) =
                        when (port) {
                            null -> ""
                            else -> "${port.systemPortName} (${port.portDescription})"
                        }

                    // Formats each port in the constructor's list and returns the one whose text
                    // equals the string, for example "ttyUSB0 (USB Serial)".
                    override fun fromString(string: String?) = ports.find { toString(it) == string }
                }
            }
        }
        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)

        // Runs on every result change and copies the chosen port's system name into the config.
        this.resultProperty().addListener { _, _, newValue ->
            conf[LastValuesSpec.serialPort] = newValue!!.systemPortName
            conf[LastValuesSpec.connType] = ConnectionType.SERIAL
        }

        // Keeps OK disabled while nothing is selected, so the user can only confirm once a port is
        // chosen.
        dialogPane.lookupButton(ButtonType.OK)?.disableProperty()?.bind(selectedItemProperty().isNull)
    }

    fun showAndWaitEx(): Optional<Pair<SerialPort, Boolean>> {
        // Empty when showAndWait returns no result; otherwise it pairs the port with whether the
        // check box was ticked.
        return showAndWait().map { Optional.of(it to readSettingsCheckBox.isSelected) }.orElse(Optional.empty())
    }


}
