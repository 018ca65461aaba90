/*
 * Shows a modal, non-resizable alert that reports firmware update progress from the tool menu view
 * model. A listener copies the view model's progress into the progress bar, and the percentage
 * label is bound to that bar. The read-only status text is bound to the view model's error flag
 * and progress. The OK button and the window's close request are both blocked until the bar
 * reaches 1.0 or an error is flagged. The progress listener is removed when the dialog is hidden.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.toPercent
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import javafx.beans.binding.Bindings
import javafx.beans.value.ChangeListener
import javafx.geometry.Insets
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.ProgressBar
import javafx.scene.control.TextArea
import javafx.scene.image.Image
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.stage.Modality
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class FirmwareUpdateDialog(bundle: MessageBundle, viewModel: ToolMenuViewModel) : FlatAlert(Alert.AlertType.INFORMATION) {
    private val styleSheet: String = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    /**
     * The stream is closed by use once Image has read it.
     */
    private val icon16: Image = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32: Image = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }
    private val progressBar: ProgressBar = ProgressBar(0.0).apply {
        minWidth = PROGRESS_BAR_WIDTH.toDouble()
    }
    private val percentageLabel: TwoLineLabel = TwoLineLabel().apply {
        // The text follows the progress bar, not the view model, so it changes only when the
        // listener updates the bar.
        textProperty().bind(Bindings.createStringBinding({
            "${progressBar.progress.toPercent()} %"
        }, progressBar.progressProperty()))
    }
    private val progressLabel: TwoLineLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.FirmwareUpdateProgress"))
    }
    private val statusLabel: TwoLineLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.FirmwareUpdateStatus"))
    }
    private val statusField: TextArea = TextArea().apply {
        prefHeight = TEXT_HEIGHT.toDouble()
        isEditable = false
        isWrapText = true
        // The error flag wins over progress: progress 0.5 with an error shows the error text,
        // progress 0.5 without one shows in-progress, and progress 1.0 without one shows finished.
        textProperty().bind(
            Bindings.`when`(viewModel.fwUpdateError).then(bundle.stringBinding("label.FirmwareUpdateError"))
            .otherwise(
                Bindings.`when`(viewModel.fwUpdateProgress.lessThan(1.0)).then(bundle.stringBinding("label.FirmwareUpdateInProgress"))
                .otherwise(bundle.stringBinding("label.FirmwareUpdateFinished"))
            )
        )
    }

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // Concat tracks the header text live, so the header binding made on the next line still
        // reaches the title.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.FirmwareUpdateDialogTitle"))
        graphic = SizedFontIcon(FontAwesomeSolid.MICROCHIP, ICON_SIZE)

        isResizable = false

        dialogPane.apply {
            JMetro(scene, Style.LIGHT)
            scene?.stylesheets?.add(styleSheet)
            this.content = GridPane().apply {
                this.hgap = GAP.toDouble()
                this.vgap = GAP.toDouble()
                this.padding = Insets(PADDING.toDouble())
                this.columnConstraints.addAll(
                    ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() },
                    ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() }
                )
                // The first addRow fills row 0 and the second fills row 1 with only the status
                // label, which leaves columns 1 and 2 of row 1 free for the status field.
                this.addRow(this.rowCount, progressLabel, progressBar, percentageLabel)
                this.addRow(this.rowCount, statusLabel)
                // The field sits at column 1, row 1 and spans two columns, so it lies under both
                // the bar and the percentage.
                this.add(statusField, 1, 1, 2, 1)
            }

            this.prefWidth = WIDTH.toDouble()

            (scene?.window as? Stage)?.icons?.setAll(icon16, icon32)

            // The button stays disabled while progress is below 1.0 and no error is set, and it
            // becomes enabled on either finish or error.
            lookupButton(ButtonType.OK)?.disableProperty()?.bind(progressBar.progressProperty().lessThan(1.0).and(viewModel.fwUpdateError.not()))
            // The dialog cannot be closed while the update is still running without an error
            scene?.window?.setOnCloseRequest {
                // Consuming the event cancels the close, using the same condition as the OK
                // button.
                if (progressBar.progress < 1.0 && !viewModel.fwUpdateError.value) {
                    it.consume()
                }
            }
        }

        // A null new value sets 0.0; because a change listener fires only on later changes, the
        // bar starts at 0.0 until the first update after construction.
        val showProgress = ChangeListener<Number> { _, _, newValue -> progressBar.progress = newValue?.toDouble() ?: 0.0 }
        viewModel.fwUpdateProgress.addListener(showProgress)
        // The view model outlives the dialog.
        setOnHidden { viewModel.fwUpdateProgress.removeListener(showProgress) }
    }

    companion object {
        private const val WIDTH = 400
        private const val ICON_SIZE = 32
        private const val GAP = 10
        private const val PADDING = 5
        private const val PROGRESS_BAR_WIDTH = 100
        private const val LABEL_COLUMN_WIDTH = 75
        private const val FIELD_COLUMN_WIDTH = 200
        private const val TEXT_HEIGHT = 80
    }
}
