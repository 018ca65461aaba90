/*
 * Builds a two-row, five-column settings grid for a non-tightening phase. The first row holds
 * rotation and speed, and the second holds the phase condition and either an angle or a duration.
 * Each toggle and spinner is bound both ways to the view model, so edits flow straight into it.
 * Each label shows a small orange asterisk while the matching dirty flag in the view model is
 * true. The angle and duration widgets share grid cells through StackPanes, and their visibility
 * follows the current condition. The speed cell swaps its unit label for a warning icon when the
 * speed falls outside the tool's limits from toolActions.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.PhaseCondition.ANGLE
import com.galletra.cellclutch.model.enums.PhaseCondition.DURATION
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.view.component.IntSpinner
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.NonTighteningPhaseViewModel

import java.text.MessageFormat

import javafx.beans.binding.Bindings.`when`
import javafx.beans.binding.Bindings.createStringBinding
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.ContentDisplay.RIGHT
import javafx.scene.control.ContentDisplay.TEXT_ONLY
import javafx.scene.control.Tooltip
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color.FIREBRICK

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * The components for selecting rotation, phase condition, speed and angle/duration for
 * a non-tightening phase
 */
class NonTighteningPhaseSettingsPane(
    bundle: MessageBundle,
    nonTighteningPhaseViewModel: NonTighteningPhaseViewModel,
    toolActions: ToolActions
) : GridPane() {
    /**
     * Each image is read from the classpath when the pane is built, and `use` closes the stream
     * once the Image has consumed it.
     */
    private val cwImg = this::class.java.classLoader.getResourceAsStream("png/clockwise_16x16.png").use { Image(it) }
    private val ccwImg = this::class.java.classLoader.getResourceAsStream("png/counterclockwise_16x16.png").use { Image(it) }
    private val speedImg = this::class.java.classLoader.getResourceAsStream("png/speed_16x16.png").use { Image(it) }
    private val angleImg = this::class.java.classLoader.getResourceAsStream("png/angle_16x16.png").use { Image(it) }
    private val durationImg = this::class.java.classLoader.getResourceAsStream("png/duration_16x16.png").use { Image(it) }
    /**
     * Binding contentDisplay to the dirty flag toggles the asterisk: RIGHT shows the text followed
     * by the graphic, and TEXT_ONLY hides the graphic.
     */
    private val rotationLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Rotation"))
        graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(`when`(nonTighteningPhaseViewModel.rotationDirty).then(RIGHT).otherwise(TEXT_ONLY))
    }
    private val phaseConditionLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.PhaseCondition"))
        graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply { iconColor = CLECO_ORANGE.jfx() }
        contentDisplayProperty().bind(
            `when`(nonTighteningPhaseViewModel.conditionDirty).then(RIGHT).otherwise(TEXT_ONLY)
        )
    }
    /**
     * The label is wrapped in an HBox with the speed icon, so the field's type is HBox rather than
     * TwoLineLabel.
     */
    private val speedLabel: HBox = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Speed")) }
        .also {
            it.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE)
                .apply { iconColor = CLECO_ORANGE.jfx() }
            it.contentDisplayProperty().bind(
                `when`(nonTighteningPhaseViewModel.speedDirty).then(RIGHT).otherwise(TEXT_ONLY)
            )
        }.let { HBox(LABEL_SPACING.toDouble(), ImageView(speedImg), it) }
        .also { it.alignment = Pos.CENTER_LEFT }
    /**
     * The result is a StackPane that overlays the angle label box and the duration label box. Each
     * box is visible only for its own condition, so a condition other than ANGLE or DURATION hides
     * both.
     */
    private val valueLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Angle")) }
        .also {
            it.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE)
                .apply { iconColor = CLECO_ORANGE.jfx() }
            it.contentDisplayProperty().bind(
                `when`(nonTighteningPhaseViewModel.angleDirty).then(RIGHT).otherwise(TEXT_ONLY)
            )
        }.let { HBox(LABEL_SPACING.toDouble(), ImageView(angleImg), it) }
        .also {
            it.alignment = Pos.CENTER_LEFT
            it.visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(ANGLE))
        }.let {
            StackPane(
                it,
                TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Duration")) }
                    .also {
                        it.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE)
                            .apply { iconColor = CLECO_ORANGE.jfx() }
                        it.contentDisplayProperty().bind(
                            `when`(nonTighteningPhaseViewModel.durationDirty).then(RIGHT).otherwise(TEXT_ONLY)
                        )
                    }.let { HBox(LABEL_SPACING.toDouble(), ImageView(durationImg), it) }
                    .also {
                        it.alignment = Pos.CENTER_LEFT
                        it.visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(DURATION))
                    }
            )
        }
    /**
     * The rotation value is bound both ways to the view model. The extra ImageView appended to the
     * toggle's box shows the clockwise image for FWD and the counterclockwise image for any other
     * value.
     */
    private val rotationToggle = EnumToggle(Rotation::class.java, Rotation.DEFAULT, bundle, emptyMap(), emptyMap()).apply {
        valueProperty().bindBidirectional(nonTighteningPhaseViewModel.rotation)
    }.also {
        it.box.children.add(
            ImageView().apply {
                imageProperty().bind(`when`(nonTighteningPhaseViewModel.rotation.isEqualTo(Rotation.FWD)).then(cwImg)
                    .otherwise(ccwImg))
            }
        )
    }
    /**
     * The phase condition chosen here drives the visibility of every angle and duration widget in
     * the pane.
     */
    private val phaseConditionToggle = EnumToggle(PhaseCondition::class.java, PhaseCondition.DEFAULT, bundle, emptyMap(), emptyMap()).apply {
        valueProperty().bindBidirectional(nonTighteningPhaseViewModel.condition)
    }
    /**
     * Speed ranges from 0 to 32767 (Short.MAX_VALUE). The spinner binds to speedObj, while the
     * warning further down reads speed.
     */
    private val speedSpinner = IntSpinner(0, Short.MAX_VALUE.toInt())
        .also { it.valueFactory.valueProperty().bindBidirectional(nonTighteningPhaseViewModel.speedObj) }
    /**
     * Both spinners stay bound to the view model even while hidden. The angle spinner covers 30 to
     * 65535, and the duration spinner covers 50 to 32000 in steps of 25.
     */
    private val valueSpinner = IntSpinner(ANGLE_MIN, UShort.MAX_VALUE.toInt())
        .also { it.valueFactory.valueProperty().bindBidirectional(nonTighteningPhaseViewModel.angle) }
        .also { it.visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(ANGLE)) }.let {
            StackPane(
                it,
                IntSpinner(DURATION_MIN, DURATION_MAX, stepAmount = DURATION_STEP_AMOUNT)
                    .also { spinner ->
                        spinner.valueFactory.valueProperty().bindBidirectional(nonTighteningPhaseViewModel.duration)
                    }.also { spinner ->
                        spinner.visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(DURATION))
                    }
            )
        }
    /**
     * The tooltip text fills the localized message with the tool's minimum and maximum speed as
     * its two format arguments. It is recomputed whenever the message, either limit or the locale
     * changes.
     */
    private val speedWarning = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE)
        .apply { iconColor = FIREBRICK }.also {
            Tooltip.install(it, DefaultTooltip().apply {
                val msg = bundle.stringBinding("tooltip.SpeedWarning")
                textProperty().bind(
                    createStringBinding({
                        MessageFormat(
                            msg.get(), bundle.locale
                        ).format(
                            arrayOf<Number>(
                                toolActions.minSpeed.value,
                                toolActions.maxSpeed.value
                            )
                        )
                    }, msg, toolActions.minSpeed, toolActions.maxSpeed, bundle.localeProperty)
                )
            })
        }.also {
            // The warning shows when the speed is below the minimum, or when the maximum is
            // positive and the speed exceeds it, so a maximum of 0 disables the upper check. For
            // example, with min 100 and max 0, a speed of 5000 shows no warning, while a speed of
            // 50 shows it.
            it.visibleProperty().bind(
                toolActions.minSpeed.greaterThan(nonTighteningPhaseViewModel.speed)
                    .or(
                        toolActions.maxSpeed.greaterThan(0)
                            .and(toolActions.maxSpeed.lessThan(nonTighteningPhaseViewModel.speed))
                    )
            )
        }
    /**
     * The unit label and the warning icon share one StackPane cell, so the unit is hidden whenever
     * the warning is visible.
     */
    private val speedUnitLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("unit.RevPerMinute")) }
        .apply { visibleProperty().bind(speedWarning.visibleProperty().not()) }
    /**
     * The unit cell switches between degrees and milliseconds through the same condition bindings
     * as the value spinner, so the unit always matches the visible field.
     */
    private val valueUnitLabel = TwoLineLabel()
        .apply { textProperty().bind(bundle.stringBinding("unit.Degree")) }
        .apply { visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(ANGLE)) }.let {
            StackPane(
                it,
                TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("unit.Milliseconds")) }
                    .apply { visibleProperty().bind(nonTighteningPhaseViewModel.condition.isEqualTo(DURATION)) }
            )
        }
        .also { it.alignment = Pos.CENTER_LEFT }

    /**
     * The column widths are in pixels, in grid order: label, toggle, second label, field, unit.
     */
    companion object {
        private const val GAP = 1
        private const val PADDING = 2
        private const val LABEL_SPACING = 2
        private const val LABEL1_COLUMN_WIDTH = 85
        private const val BUTTON_COLUMN_WIDTH = 120
        private const val LABEL2_COLUMN_WIDTH = 85
        private const val FIELD_COLUMN_WIDTH = 65
        private const val UNIT_COLUMN_WIDTH = 45
        private const val ICON_SIZE = 16
        private const val DURATION_STEP_AMOUNT = 25
        private const val DIRTY_ICON_SIZE = 7
        private const val ANGLE_MIN = 30
        private const val DURATION_MIN = 50
        private const val DURATION_MAX = 32000
    }

    /**
     * The init block runs after all the property initializers above, so every control already
     * exists and is bound when the rows are added.
     */
    init {
        hgap = GAP.toDouble()
        vgap = GAP.toDouble()
        padding = Insets(PADDING.toDouble())
        // Each constraint sets only a preferred width, so columns can still grow or shrink with
        // the grid.
        columnConstraints.addAll(
            ColumnConstraints().apply { prefWidth = LABEL1_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = BUTTON_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = LABEL2_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = UNIT_COLUMN_WIDTH.toDouble() }
        )
        // rowCount is 0 on a freshly built grid, so the two rows land at indices 0 and 1.
        var row = rowCount
        addRow(
            row++, rotationLabel, rotationToggle.box, speedLabel, speedSpinner,
            StackPane(speedUnitLabel, speedWarning).apply { alignment = Pos.CENTER_LEFT }
        )
        // row has already been incremented by the first addRow, so this second row sits directly
        // below the first.
        addRow(row, phaseConditionLabel, phaseConditionToggle.box, valueLabel, valueSpinner, valueUnitLabel)
    }
}
