/*
 * Builds a modal information dialog that shows a device's repair date, several read-only counters
 * and two editable warning thresholds, all drawn from a ServiceInformationViewModel. Every label
 * text comes from bindings on the MessageBundle, so the texts follow that binding rather than
 * being set once. The counters are one-way bound for display. The two spinners are two-way bound,
 * so edits go straight back into the view model. The constructor wires all bindings first, then
 * styles the scene and lays the fields out in a two-column grid.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.CopyableLabel
import com.galletra.cellclutch.view.component.IntSpinner
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.ServiceInformationViewModel
import javafx.beans.binding.Bindings
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.Alert
import javafx.scene.image.Image
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.StackPane
import javafx.scene.text.Text
import javafx.stage.Modality
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class ServiceInformationDialog(bundle: MessageBundle, serviceInformationViewModel: ServiceInformationViewModel) : FlatAlert(Alert.AlertType.INFORMATION) {

    /**
     * requireNotNull makes a missing stylesheet fail while the dialog is being built. Each icon
     * stream is closed by use once its Image has been created.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /**
     * Each caption is bound to the bundle's binding for its key, not copied, so the caption shows
     * whatever that binding yields.
     */
    private val repairDateLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.RepairDate")) }
    private val tcTotalLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.TcTotal")) }
    private val tcClutchLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.TcClutch")) }
    private val tcServiceLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.TcService")) }
    private val serviceCounterLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.ServiceCounter")) }
    private val serviceWarningLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.ServiceWarning")) }
    private val calibrationWarningLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.CalibrationWarning")) }

    // Shows a "not available" placeholder while no repair date is set, the formatted date otherwise
    private val repairDateField = StackPane(
        Text().apply { visibleProperty().bind(serviceInformationViewModel.repairDate.isNull); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(serviceInformationViewModel.repairDate.isNotNull); textProperty().bind(bundle.yearWeekFormat(serviceInformationViewModel.repairDate)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * The counters are shown through asString() and are read-only here, but CopyableLabel lets the
     * values be copied.
     */
    private val tcTotalField = StackPane(CopyableLabel(bundle).apply { textProperty().bind(serviceInformationViewModel.tcTotal.asString()) }).apply { alignment = Pos.CENTER_LEFT }
    private val tcClutchField = StackPane(CopyableLabel(bundle).apply { textProperty().bind(serviceInformationViewModel.tcClutch.asString()) }).apply { alignment = Pos.CENTER_LEFT }
    private val tcServiceField = StackPane(CopyableLabel(bundle).apply { textProperty().bind(serviceInformationViewModel.tcService.asString()) }).apply { alignment = Pos.CENTER_LEFT }
    private val serviceCounterField = StackPane(CopyableLabel(bundle).apply { textProperty().bind(serviceInformationViewModel.serviceCounter.asString()) }).apply { alignment = Pos.CENTER_LEFT }
    /**
     * The binding is bidirectional: a spinner change writes serviceWarningDefault, and a view
     * model change updates the spinner. The spinner is created with 0 and SERVICE_WARNING_MAX as
     * its bounds.
     */
    private val serviceWarningField = IntSpinner(0, SERVICE_WARNING_MAX).apply { valueFactory.valueProperty().bindBidirectional(serviceInformationViewModel.serviceWarningDefault) }
    private val calibrationWarningField = IntSpinner(0, CALIBRATION_WARNING_MAX).apply { valueFactory.valueProperty().bindBidirectional(serviceInformationViewModel.calibrationWarningDefault) }

    init {
        // The owner comes from ControlsFX's window lookup with no node given. APPLICATION_MODAL
        // blocks input to the other windows while the dialog is open.
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The concat follows headerTextProperty live, so binding the header on the next line still
        // reaches the title.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.ServiceInformationDialogTitle"))
        graphic = SizedFontIcon(FontAwesomeSolid.TOOLS, ICON_SIZE)
        isResizable = false

        // JMetro styles the scene first, and the app stylesheet is appended after it. The safe
        // call skips this step if the pane has no scene yet.
        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)

        dialogPane.content = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            padding = Insets(PADDING.toDouble())
            // The two columns (300 + 200), one hgap of 2 and padding of 3 on each side give 508,
            // which fits within WIDTH 525.
            columnConstraints.addAll(ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() }, ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() })
            // rowCount is read at each call and grows after every addRow. The first row goes to 0,
            // the next to 1, and so on up to 6, so the rows appear in source order.
            addRow(rowCount, repairDateLabel, repairDateField)
            addRow(rowCount, tcTotalLabel, tcTotalField)
            addRow(rowCount, tcClutchLabel, tcClutchField)
            addRow(rowCount, tcServiceLabel, tcServiceField)
            addRow(rowCount, serviceCounterLabel, serviceCounterField)
            addRow(rowCount, serviceWarningLabel, serviceWarningField)
            addRow(rowCount, calibrationWarningLabel, calibrationWarningField)
        }
        dialogPane.prefWidth = WIDTH.toDouble()

        // The icons are set only when the window is a Stage; otherwise nothing happens.
        dialogPane.scene?.window.let { (it as? Stage)?.icons?.setAll(icon16, icon32) }
    }

    companion object {
        private const val WIDTH = 525
        private const val ICON_SIZE = 32
        private const val LABEL_COLUMN_WIDTH = 300
        private const val FIELD_COLUMN_WIDTH = 200
        private const val GAP = 2
        private const val PADDING = 3
        private const val SERVICE_WARNING_MAX = 1250000
        private const val CALIBRATION_WARNING_MAX = 250000
    }
}
