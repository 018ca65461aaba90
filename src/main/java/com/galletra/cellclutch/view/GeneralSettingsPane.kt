/*
 * Builds a fixed titled section that shows seven device settings as label-and-toggle rows in a
 * two-column grid. Each toggle's value is bound both ways to a view-model property, so a user's
 * choice reaches the view model and a view-model change shows up in the toggle. Each label takes
 * its text from the message bundle, and a per-setting dirty flag from the view model decides
 * whether an asterisk shows after it. All controls are created and bound in property initializers,
 * which run before the init block because they are declared first, so the grid only has to place
 * them.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.Brake
import com.galletra.cellclutch.model.enums.Buzzer
import com.galletra.cellclutch.model.enums.EnableRotation
import com.galletra.cellclutch.model.enums.OperationMode
import com.galletra.cellclutch.model.enums.SlowStart
import com.galletra.cellclutch.model.enums.StatusLight
import com.galletra.cellclutch.model.enums.WorkLight
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.GeneralSettingsViewModel
import javafx.beans.binding.Bindings.`when`
import javafx.geometry.Insets
import javafx.scene.control.ContentDisplay
import javafx.scene.control.TitledPane
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * The constructor parameters are not stored as fields; they are only used while the properties and
 * the init block run.
 */
class GeneralSettingsPane constructor(
    bundle: MessageBundle,
    viewModel: GeneralSettingsViewModel
) : TitledPane() {

    /**
     * Sizes in pixels, converted to Double where JavaFX layout needs them.
     */
    companion object {
        private const val LABEL_COLUMN_WIDTH = 170
        private const val BUTTON_COLUMN_WIDTH = 200
        private const val GAP = 1
        private const val PADDING = 2
        private const val DIRTY_ICON_SIZE = 7
    }

    // Each label shows an asterisk while its setting has unsaved changes
    private val operationModeLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.OperationMode"))
        // The icon is attached once and never removed; whether it shows depends only on the bound
        // content display below.
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        // A dirty flag of true gives RIGHT, so the asterisk appears after the text; false gives
        // TEXT_ONLY, which hides the graphic. Because the property is bound, setting
        // contentDisplay directly later would throw.
        contentDisplayProperty().bind(
            `when`(viewModel.operationModeDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    /**
     * This label and the five after it repeat the operation-mode pattern, each with its own bundle
     * key and dirty flag. Keep the key, the flag and the grid row in step when adding a setting.
     */
    private val rotationLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.EnableRotation"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.enableRotationDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    private val slowStartLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SlowStart"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.slowStartDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    private val workLightLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.WorkLight"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.workLightDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    private val statusLightLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.StatusLight"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.statusLightDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    private val buzzerLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Buzzer"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.buzzerDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }
    private val brakeLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Brake"))
        graphic =
            SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(viewModel.brakeDirty).then(ContentDisplay.RIGHT).otherwise(
                ContentDisplay.TEXT_ONLY
            )
        )
    }

    /**
     * On the bidirectional binding, the toggle's value is first overwritten with the view model's
     * current value, and the two then stay in sync in both directions.
     */
    private val operationModeToggle = EnumToggle<OperationMode>(
        OperationMode::class.java, OperationMode.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.operationMode) }

    private val rotationSelect = EnumToggle<EnableRotation>(
        EnableRotation::class.java, EnableRotation.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.enableRotation) }

    private val slowStartToggle = EnumToggle<SlowStart>(
        SlowStart::class.java, SlowStart.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.slowStart) }

    private val workLightToggle = EnumToggle<WorkLight>(
        WorkLight::class.java, WorkLight.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.workLight) }

    private val statusLightToggle = EnumToggle<StatusLight>(
        StatusLight::class.java, StatusLight.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.statusLight) }

    private val buzzerToggle = EnumToggle<Buzzer>(
        Buzzer::class.java, Buzzer.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.buzzer) }

    private val brakeToggle = EnumToggle<Brake>(
        Brake::class.java, Brake.DEFAULT, bundle, emptyMap(), emptyMap()
    ).apply { valueProperty().bindBidirectional(viewModel.brake) }

    /**
     * Runs after every label and toggle above has been built and bound, so the grid receives
     * finished controls.
     */
    init {
        // Marks the pane with the "section" CSS style class so stylesheets can target it.
        styleClass.add("section")
        textProperty().bind(bundle.stringBinding("label.GeneralSettings"))
        // With collapsing turned off, the title acts only as a header and the grid is always
        // visible.
        isCollapsible = false
        // Only the pane itself is skipped by keyboard focus traversal; the toggles inside it can
        // still take focus.
        isFocusTraversable = false
        // Replaces the pane's content with the grid, which holds labels in column 0 and toggle
        // boxes in column 1.
        content = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            // Puts 2 pixels of padding on all four sides, with 1-pixel gaps between rows and
            // columns.
            padding = Insets(PADDING.toDouble())
            // These are preferred widths only, 170 for labels and 200 for toggles, so the grid can
            // still resize the columns.
            columnConstraints.addAll(
                ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() },
                ColumnConstraints().apply { prefWidth = BUTTON_COLUMN_WIDTH.toDouble() }
            )
            // rowCount is read again before each call, so every addRow appends below the previous
            // one and the call order is the on-screen order (rows 0 to 6).
            addRow(rowCount, operationModeLabel, operationModeToggle.box)
            addRow(rowCount, rotationLabel, rotationSelect.box)
            addRow(rowCount, slowStartLabel, slowStartToggle.box)
            addRow(rowCount, workLightLabel, workLightToggle.box)
            addRow(rowCount, statusLightLabel, statusLightToggle.box)
            addRow(rowCount, buzzerLabel, buzzerToggle.box)
            // Brake is the last row (row 6); a new setting needs its own label, toggle and addRow
            // call here.
            addRow(rowCount, brakeLabel, brakeToggle.box)
        }
    }
}
