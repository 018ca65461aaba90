/*
 * Builds a fixed, always-expanded settings section whose spinners and checkboxes are two-way bound
 * to AdvancedSettingsViewModel, so edits go straight into the view model and view-model changes
 * show up in the controls. Each setting's label carries an orange asterisk that is shown only
 * while the matching dirty flag is true. Enable state is derived, not stored: batch controls
 * follow batchActive, double-hit controls follow doubleHitActive, and tool-off timeout controls
 * need a connected tool whose catalog type is WIFI. The controls are placed in a six-column grid,
 * one setting per row.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.IntSpinner
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.AdvancedSettingsViewModel
import com.galletra.cellclutch.viewmodel.CatalogInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel

import javafx.beans.binding.Bindings
import javafx.beans.property.BooleanProperty
import javafx.geometry.HPos
import javafx.geometry.Insets
import javafx.scene.control.CheckBox
import javafx.scene.control.ContentDisplay
import javafx.scene.control.TitledPane
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.text.Text

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class AdvancedSettingsPane(
    bundle: MessageBundle,
    advancedSettingsViewModel: AdvancedSettingsViewModel,
    toolMenuViewModel: ToolMenuViewModel,
    catalogInformationViewModel: CatalogInformationViewModel
) : TitledPane() {

    /**
     * The icon is always attached, and only contentDisplay changes: RIGHT shows the text with the
     * asterisk after it, and TEXT_ONLY hides the asterisk while batchDirty is false.
     */
    private val batchLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Batch"))
        graphicProperty().set(SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() })
        contentDisplayProperty().bind(
            Bindings.`when`(advancedSettingsViewModel.batchDirty)
                .then(ContentDisplay.RIGHT)
                .otherwise(ContentDisplay.TEXT_ONLY)
        )
    }
    private val batchTimeoutLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Timeout"))
        // booleanProperty adapts batchActive into a BooleanProperty so that not() is available,
        // which makes the label greyed out whenever batching is off.
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.batchActive).not())
    }

    private val restartDelayLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.RestartDelay"))
        graphicProperty().set(SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() })
        contentDisplayProperty().bind(
            Bindings.`when`(advancedSettingsViewModel.restartDelayDirty)
                .then(ContentDisplay.RIGHT)
                .otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    private val doubleHitLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.DoubleHit"))
        graphicProperty().set(SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() })
        contentDisplayProperty().bind(
            Bindings.`when`(advancedSettingsViewModel.doubleHitDirty)
                .then(ContentDisplay.RIGHT)
                .otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    private val toolOffTimeoutLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ToolOffTimeout"))
        graphicProperty().set(SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() })
        contentDisplayProperty().bind(
            Bindings.`when`(advancedSettingsViewModel.toolOffTimeoutDirty)
                .then(ContentDisplay.RIGHT)
                .otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    /**
     * Has no text of its own, unlike the double-hit checkbox.
     */
    private val batchActiveSwitch = CheckBox().apply {
        selectedProperty().bindBidirectional(advancedSettingsViewModel.batchActive)
    }

    private val doubleHitActiveSwitch = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.Active"))
        selectedProperty().bindBidirectional(advancedSettingsViewModel.doubleHitActive)
    }

    /**
     * Bounded by 0 and BATCH_PROCESSING_MAX (100), and it shares batchActive-based disabling with
     * the timeout label, field and unit.
     */
    private val batchCountField = IntSpinner(0, BATCH_PROCESSING_MAX).apply {
        valueFactory.valueProperty().bindBidirectional(advancedSettingsViewModel.batchCount)
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.batchActive).not())
    }

    private val batchTimeoutField = IntSpinner(0, BATCH_TIMEOUT_MAX).apply {
        valueFactory.valueProperty().bindBidirectional(advancedSettingsViewModel.batchTimeout)
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.batchActive).not())
    }

    /**
     * Restart delay has no active flag, so this field and its unit label are never disabled by a
     * binding.
     */
    private val restartDelayField = IntSpinner(0, DURATION_MAX, 0, DURATION_STEP_AMOUNT).apply {
        valueFactory.valueProperty().bindBidirectional(advancedSettingsViewModel.restartDelay)
    }

    private val doubleHitField = IntSpinner(0, DURATION_MAX, 0, DURATION_STEP_AMOUNT).apply {
        valueFactory.valueProperty().bindBidirectional(advancedSettingsViewModel.doubleHit)
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.doubleHitActive).not())
    }

    /**
     * The lower bound is 1 rather than 0, unlike the other spinners.
     */
    private val toolOffTimeoutField = IntSpinner(1, TOOL_OFF_TIMEOUT_MAX).apply {
        valueFactory.valueProperty().bindBidirectional(advancedSettingsViewModel.toolOffTimeout)
        // Disabled if either condition holds. For example, connected with a non-WIFI tool gives
        // false OR true, so the field is disabled; connected with WIFI gives false OR false, so it
        // is enabled.
        disableProperty().bind(
            toolMenuViewModel.connected.not()
                .or(catalogInformationViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI))
        )
    }

    private val batchTimeoutUnitLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("unit.Seconds"))
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.batchActive).not())
    }

    private val restartDelayUnitLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("unit.Milliseconds"))
    }

    private val doubleHitUnitLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("unit.Milliseconds"))
        disableProperty().bind(BooleanProperty.booleanProperty(advancedSettingsViewModel.doubleHitActive).not())
    }

    private val toolOffTimeoutUnitLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("unit.Minutes"))
        disableProperty().bind(
            toolMenuViewModel.connected.not()
                .or(catalogInformationViewModel.toolType.isNotEqualTo(CatalogToolType.WIFI))
        )
    }

    init {
        this.styleClass.add("section")
        textProperty().bind(bundle.stringBinding("label.AdvancedSettings"))
        // Keeps the section permanently expanded.
        isCollapsible = false
        isFocusTraversable = false

        // Each setting occupies one grid row: label, checkbox, count, small label, duration field,
        // unit.
        content = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            padding = Insets(PADDING.toDouble())

            // Preferred widths total 140+30+65+50+65+25 = 375, plus five 1-pixel gaps and 2 pixels
            // of padding on each side.
            columnConstraints.addAll(
                ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() },           // labels
                ColumnConstraints().apply { prefWidth = CHECKBOX_COLUMN_WIDTH.toDouble() },        // checkboxes
                ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() },           // normal fields
                ColumnConstraints().apply { prefWidth = LABEL_SMALL_COLUMN_WIDTH.toDouble() },     // small labels
                ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() },           // duration fields
                ColumnConstraints().apply { prefWidth = UNIT_COLUMN_WIDTH.toDouble() }             // units
            )

            // GridPane's rowCount is derived from the children already placed, so it is 0 here,
            // and each addRow(rowCount, ...) appends a new row beneath the previous ones.
            addRow(rowCount, batchLabel, batchActiveSwitch, batchCountField, batchTimeoutLabel, batchTimeoutField, batchTimeoutUnitLabel)

            // The empty Text nodes fill columns 1 to 3, so restartDelayField lands in column 4
            // under batchTimeoutField and its unit in column 5.
            addRow(rowCount, restartDelayLabel, Text(), Text(), Text(), restartDelayField, restartDelayUnitLabel)
            // Places only the label, at column 0 of the new row 2.
            addRow(rowCount, doubleHitLabel)
            // rowCount is now 3, so rowCount - 1 targets the row just started; the checkbox spans
            // columns 1 to 3 so that its text has room.
            add(doubleHitActiveSwitch, 1, rowCount - 1, 3, 1)
            // addRow appends after the last occupied column in that row, and the checkbox's span
            // ends at column 3, so the field goes to column 4 and the unit to column 5, matching
            // the rows above.
            addRow(rowCount - 1, doubleHitField, doubleHitUnitLabel)

            // Uses the same placeholder pattern as the restart-delay row, so the tool-off timeout
            // sits in the duration column.
            addRow(rowCount, toolOffTimeoutLabel, Text(), Text(), Text(), toolOffTimeoutField, toolOffTimeoutUnitLabel)

            // Alignment
            GridPane.setHalignment(batchTimeoutLabel, HPos.RIGHT)
        }
    }

    /**
     * Widths, gaps and padding are in pixels and are converted to Double where JavaFX needs them.
     */
    companion object {
        private const val LABEL_COLUMN_WIDTH = 140
        private const val CHECKBOX_COLUMN_WIDTH = 30
        private const val FIELD_COLUMN_WIDTH = 65
        private const val LABEL_SMALL_COLUMN_WIDTH = 50
        private const val UNIT_COLUMN_WIDTH = 25 // Width for the unit labels

        private const val GAP = 1
        private const val PADDING = 2

        /**
         * Passed as the fourth IntSpinner argument for both millisecond fields.
         */
        private const val DURATION_STEP_AMOUNT = 25
        private const val DIRTY_ICON_SIZE = 7
        private const val BATCH_TIMEOUT_MAX = 32_000
        private const val BATCH_PROCESSING_MAX = 100
        private const val DURATION_MAX = 32_000

        private const val TOOL_OFF_TIMEOUT_MAX = 180
    }
}
