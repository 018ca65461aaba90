/*
 * Asks for a TCP address in a modal, localized dialog that is prefilled from the last address
 * stored in the config and adds a checkbox for reading settings. When the dialog sets a result, a
 * listener writes that address and the TCP connection type back to the config. showAndWaitEx
 * returns the entered address together with the checkbox state.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.lwcomm.conn.ConnectionType
import com.uchuhimo.konf.Config

import java.util.Optional

import javafx.beans.binding.Bindings
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.TextField
import javafx.scene.image.Image
import javafx.scene.layout.GridPane
import javafx.scene.text.Text
import javafx.stage.Modality
import javafx.stage.Stage

import jfxtras.styles.jmetro.FlatTextInputDialog
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style

import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Dialog asking for the TCP address to connect to
 */
class TcpDialog(bundle: MessageBundle, conf: Config) : FlatTextInputDialog(conf[LastValuesSpec.tcpAddress]) {

    private val styleSheet = javaClass.classLoader.getResource("css/style.css")!!.toExternalForm()
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }
    /**
     * Starts ticked, so settings are read unless the user clears it.
     */
    private val readSettingsCheckBox = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.ReadSettings"))
        isSelected = true
    }

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The title follows the header binding, giving "window title - dialog title" in the
        // current language.
        titleProperty().bind(
            Bindings.concat(
                bundle.stringBinding("label.WindowTitle"),
                " - ",
                headerTextProperty()
            )
        )
        headerTextProperty().bind(bundle.stringBinding("label.TcpDialogTitle"))
        contentTextProperty().bind(bundle.stringBinding("label.TcpAddress"))
        graphic = SizedFontIcon(iconCode = FontAwesomeSolid.NETWORK_WIRED, size = ICON_SIZE)
        isResizable = false

        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)

        (dialogPane.content as? GridPane)?.let { gp ->
            gp.vgap = VGAP.toDouble()
            // The blank Text fills the label column, so the checkbox sits under the text field in
            // the next free row.
            gp.addRow(gp.rowCount, Text(), readSettingsCheckBox)
        }

        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)

        // Runs whenever a result is set, storing it as the last TCP address and making TCP the
        // last connection type.
        resultProperty().addListener { _, _, nv ->
            conf[LastValuesSpec.tcpAddress] = nv
            conf[LastValuesSpec.connType] = ConnectionType.TCP
        }

        // OK stays disabled while the editor is empty.
        dialogPane.lookupButton(ButtonType.OK)?.disableProperty()
            ?.bind(editor.textProperty().isEmpty)

        (dialogPane.content as? GridPane)?.children
            ?.filterIsInstance<TextField>()?.firstOrNull()?.promptTextProperty()
            ?.bind(bundle.stringBinding("label.TcpHint"))

    }

    /**
     * Shows the dialog and waits; returns the entered address and whether settings should be read.
     */
    fun showAndWaitEx(): Optional<Pair<String, Boolean>> {
        // An empty result from showAndWait stays empty; otherwise the address is paired with the
        // checkbox state read at that moment.
        return super.showAndWait().map { Optional.of(Pair(it, readSettingsCheckBox.isSelected)) }
            .orElse(Optional.empty())
    }

    /**
     * Pixel sizes for the dialog width, header icon and grid row gap.
     */
    companion object {
        private const val WIDTH = 450
        private const val ICON_SIZE = 32
        private const val VGAP = 10
    }
}
