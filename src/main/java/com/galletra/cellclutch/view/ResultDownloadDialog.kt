package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.ResultExportFormat
import com.galletra.cellclutch.view.component.SizedFontIcon
import java.util.Optional
import javafx.beans.binding.Bindings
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
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Dialog prompting the user to select the download format.
 *
 */
class ResultDownloadDialog(
    bundle: MessageBundle,
) : FlatChoiceDialog<ResultExportFormat>(ResultExportFormat.DEFAULT, ResultExportFormat.values().toList()) {

    /** The path to the CSS stylesheet, to be added to the dialog. */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

    /** Application icons in 16x16 intended for the dialog's window. */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }

    /** Application icons in 32x32 intended for the dialog's window. */
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /** Checkbox for the value indicating whether the entries should be deleted from the tool. */
    private val eraseCheckBox = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.EraseFromTool"))
        // Erasing is opt-in; the box starts unchecked on every dialog.
        isSelected = false
    }

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The title follows the header binding set on the next line, as "<window title> -
        // <header>".
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.ResultDownloadDialogTitle"))
        contentTextProperty().bind(bundle.stringBinding("label.ResultDownloadFormat"))
        graphic = SizedFontIcon(FontAwesomeSolid.POLL_H, ICON_SIZE)
        isResizable = false
        JMetro(dialogPane.scene, Style.LIGHT)
        // If the pane has no scene yet, the stylesheet is not added.
        dialogPane.scene?.stylesheets?.add(styleSheet)

        (dialogPane.content as? GridPane)?.let {
            it.vgap = VGAP.toDouble()
            // rowCount is the next free row, so the checkbox goes below the existing rows; the
            // empty Text fills the first column so the checkbox lines up with the combo box
            // column.
            it.addRow(it.rowCount, Text(), eraseCheckBox)

            // The dialog's GridPane holds its ComboBox; if none is found, the formats keep their
            // default text.
            val comboBox: ComboBox<ResultExportFormat>? =
                it.children.filterIsInstance<ComboBox<ResultExportFormat>>().firstOrNull()

            // Shows the localized name with its extension, e.g. a format with extension "csv"
            // reads "<name> (.csv)".
            comboBox?.converter = object : StringConverter<ResultExportFormat>() {
                override fun toString(format: ResultExportFormat?): String? =
                    format?.let { f -> bundle.getMessage("label.ResultExportFormat.$f") + " (." + f.extension + ")" }

                // Reverses toString by matching rendered labels; a string that matches no format
                // gives null.
                override fun fromString(string: String?): ResultExportFormat? =
                    string?.let { ResultExportFormat.values().firstOrNull { toString(it) == string } }
            }
        }

        with(dialogPane) {
            prefWidth = WIDTH.toDouble()

            (this.scene?.window as? Stage)?.run { icons?.setAll(icon16, icon32) }
        }
    }

    /**
     * Shows the dialog and wait for a response from the user.
     *
     * Delegates to [showAndWait] and returns its result as [Optional] of [Pair].
     *
     * @return [Optional] of [Pair] containing a value indicating the user's selection - [ResultExportFormat] -
     * and [Boolean] whether the entries should be erased from the tool.
     */
    fun showAndWaitEx(): Optional<Pair<ResultExportFormat, Boolean>> =
        showAndWait().map { Optional.of(Pair(it, eraseCheckBox.isSelected)) }.orElse(Optional.empty())

    companion object {
        /** Preferred width of the dialog (pixels). */
        private const val WIDTH = 500

        /** The size of the icon in the dialog (pixels). */
        private const val ICON_SIZE = 32

        /** Gap between the components (pixels). */
        private const val VGAP = 10
    }
}
