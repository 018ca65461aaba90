/*
 * Builds a two-row, five-column settings grid for one tightening phase. The first row holds the
 * rotation direction and speed, and the second holds the limit type and its angle or duration
 * limit. Every editing control is bound bidirectionally to a property of the view model, so edits
 * flow back to it and outside changes show up in the controls. Angle and duration widgets share
 * StackPane cells, and their visibility follows limitType, so only the matching one shows. Each
 * header shows an orange asterisk while the view model flags its value as dirty, and a warning
 * icon takes the speed unit's place when the speed is outside the tool's limits.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.view.component.IntSpinner
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.TighteningPhaseViewModel

import java.util.concurrent.Callable

import javafx.beans.binding.Bindings
import javafx.beans.binding.Bindings.`when`
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Tooltip
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.paint.Color

import java.text.MessageFormat

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class TighteningPhaseSettingsPane(
    bundle: MessageBundle,
    tighteningPhaseViewModel: TighteningPhaseViewModel,
    toolActions: ToolActions
) : GridPane() {

    /**
     * Each image is read from the classpath once, when the pane is constructed; `use` closes the
     * stream after Image has consumed it.
     */
    private val cwImg = javaClass.classLoader.getResourceAsStream("png/clockwise_16x16.png").use { Image(it) }
    private val ccwImg = javaClass.classLoader.getResourceAsStream("png/counterclockwise_16x16.png").use { Image(it) }
    private val speedImg = javaClass.classLoader.getResourceAsStream("png/speed_16x16.png").use { Image(it) }
    private val angleImg = javaClass.classLoader.getResourceAsStream("png/angle_16x16.png").use { Image(it) }
    private val durationImg = javaClass.classLoader.getResourceAsStream("png/duration_16x16.png").use { Image(it) }

    /**
     * The asterisk graphic is always attached, and only contentDisplay changes: RIGHT shows it
     * after the text while rotationDirty is true, and TEXT_ONLY hides it otherwise. The other
     * headers follow the same pattern with their own dirty flag.
     */
    private val rotationLabel = TwoLineLabel().apply {
        this.textProperty().bind(bundle.stringBinding("label.Rotation"))
        this.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
            this.iconColor = CLECO_ORANGE.jfx()
        }
        this.contentDisplayProperty().bind(
            `when`(tighteningPhaseViewModel.rotationDirty).then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    private val limitTypeLabel = TwoLineLabel().apply {
        this.textProperty().bind(bundle.stringBinding("label.LimitType"))
        this.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
            this.iconColor = CLECO_ORANGE.jfx()
        }
        this.contentDisplayProperty().bind(
            `when`(tighteningPhaseViewModel.limitTypeDirty).then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    /**
     * Puts the speed icon and the speed header side by side in one grid cell, with a small gap
     * between them.
     */
    private val speedLabel = HBox(LABEL_SPACING.toDouble(),
        ImageView(speedImg), TwoLineLabel().apply {
            this.textProperty().bind(bundle.stringBinding("label.Speed"))
            this.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
                this.iconColor = CLECO_ORANGE.jfx()
            }
            this.contentDisplayProperty().bind(
                `when`(tighteningPhaseViewModel.speedDirty).then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
            )
        }
    ).apply {
        this.alignment = Pos.CENTER_LEFT
    }

    /**
     * Both headers sit in the same StackPane and both stay in the layout, so the cell keeps its
     * size when limitType switches. If limitType is neither ANGLE nor DURATION, neither header is
     * visible.
     */
    private val valueLabel = StackPane(
        HBox(LABEL_SPACING.toDouble(),
            ImageView(angleImg), TwoLineLabel().apply {
                this.textProperty().bind(bundle.stringBinding("label.AngleLimit"))
                this.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
                    this.iconColor = CLECO_ORANGE.jfx()
                }
                this.contentDisplayProperty().bind(
                    `when`(tighteningPhaseViewModel.angleLimitDirty).then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
                )
            }
        ).apply {
            this.alignment = Pos.CENTER_LEFT
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.ANGLE)
            )
        },
        HBox(LABEL_SPACING.toDouble(),
            ImageView(durationImg), TwoLineLabel().apply {
                this.textProperty().bind(bundle.stringBinding("label.DurationLimit"))
                this.graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
                    this.iconColor = CLECO_ORANGE.jfx()
                }
                this.contentDisplayProperty().bind(
                    `when`(tighteningPhaseViewModel.durationLimitDirty).then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
                )
            }
        ).apply {
            this.alignment = Pos.CENTER_LEFT
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.DURATION)
            )
        },
    )

    /**
     * The toggle writes rotation when clicked and follows it when the view model changes. The
     * extra ImageView shows the clockwise image only for FWD, and the counterclockwise image for
     * any other value.
     */
    private val rotationToggle: EnumToggle<Rotation> =
        EnumToggle(Rotation::class.java, Rotation.DEFAULT, bundle, emptyMap(), emptyMap()).apply {
            valueProperty().bindBidirectional(tighteningPhaseViewModel.rotation)
            box.children += ImageView().apply {
                imageProperty().bind(
                    `when`(tighteningPhaseViewModel.rotation.isEqualTo(Rotation.FWD))
                        .then(cwImg)
                        .otherwise(ccwImg)
                )
            }
        }

    /**
     * Bound bidirectionally to limitType, which also drives the visibility of every stacked angle
     * and duration widget in the grid.
     */
    private val limitTypeToggle: EnumToggle<PhaseCondition> =
        EnumToggle(PhaseCondition::class.java, PhaseCondition.DEFAULT, bundle, emptyMap(), emptyMap()).apply {
            valueProperty().bindBidirectional(tighteningPhaseViewModel.limitType)
        }

    /**
     * Speed is limited to 0 through 32767. The spinner binds to speedObj, while the warning below
     * reads speed.
     */
    private val speedSpinner = IntSpinner(0, Short.MAX_VALUE.toInt()).apply {
        this.valueFactory.valueProperty().bindBidirectional(tighteningPhaseViewModel.speedObj)
    }

    /**
     * Both spinners stay bound to the view model even while hidden, so switching the limit type
     * keeps the angle limit and the duration limit that were not shown. The angle ranges from 30
     * to 65535. The duration ranges from 50 to 32000 and steps by 25.
     */
    private val valueSpinner = StackPane(
        IntSpinner(ANGLE_MIN, UShort.MAX_VALUE.toInt()).apply {
            this.valueFactory.valueProperty().bindBidirectional(tighteningPhaseViewModel.angleLimit)
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.ANGLE)
            )
        },
        IntSpinner(DURATION_MIN, DURATION_MAX, stepAmount = DURATION_STEP_AMOUNT).apply {
            this.valueFactory.valueProperty().bindBidirectional(tighteningPhaseViewModel.durationLimit)
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.DURATION)
            )
        }
    )

    /**
     * Uses a red warning icon that shares the last cell of the speed row with the unit label.
     */
    private val speedWarning = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE).apply {
        this.iconColor = Color.FIREBRICK
        // The tooltip text is rebuilt whenever the message pattern, minSpeed, maxSpeed or the
        // locale changes. The pattern is formatted with the bundle's locale, and minSpeed and
        // maxSpeed are passed in that order.
        Tooltip.install(this, DefaultTooltip().apply {
            val msg = bundle.stringBinding("tooltip.SpeedWarning")
            this.textProperty().bind(
                Bindings.createStringBinding(Callable {
                    MessageFormat(msg.get(), bundle.locale)
                        .format(arrayOf<Number>(toolActions.minSpeed.value, toolActions.maxSpeed.value))
                }, msg, toolActions.minSpeed, toolActions.maxSpeed, bundle.localeProperty)
            )
        })
        // Shows the warning when the speed is below minSpeed, or when maxSpeed is positive and the
        // speed is above it. For example, with min 100, max 3000 and speed 5000 the icon shows,
        // but with max 0 it does not. A speed exactly equal to either limit never triggers the
        // warning.
        visibleProperty().bind(
            toolActions.minSpeed.greaterThan(tighteningPhaseViewModel.speed).or(
                toolActions.maxSpeed.greaterThan(0) // maxSpeed = 0 means maxSpeed is disabled
                    .and(toolActions.maxSpeed.lessThan(tighteningPhaseViewModel.speed))
            )
        )
    }

    private val speedUnitLabel = TwoLineLabel().apply {
        this.textProperty().bind(bundle.stringBinding("unit.RevPerMinute"))
        // The unit label is hidden whenever the warning shows, so the two never overlap in their
        // shared cell.
        this.visibleProperty().bind(speedWarning.visibleProperty().not())
    }

    /**
     * Shows degrees for an angle limit and milliseconds for a duration limit, using the same
     * limitType checks as the spinners.
     */
    private val valueUnitLabel = StackPane(
        TwoLineLabel().apply {
            this.textProperty().bind(bundle.stringBinding("unit.Degree"))
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.ANGLE)
            )
        },
        TwoLineLabel().apply {
            this.textProperty().bind(bundle.stringBinding("unit.Milliseconds"))
            this.visibleProperty().bind(
                tighteningPhaseViewModel.limitType.isEqualTo(PhaseCondition.DURATION)
            )
        }
    ).apply {
        alignment = Pos.CENTER_LEFT
    }

    companion object {
        /**
         * All sizes are in pixels. The five column widths are applied in grid order: the first
         * header, the toggle, the second header, the value field and the unit.
         */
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
     * Applies the spacing and column widths before any rows are added.
     */
    init {
        this.hgap = GAP.toDouble()
        this.vgap = GAP.toDouble()
        this.padding = Insets(PADDING.toDouble())
        this.columnConstraints += arrayOf(
            ColumnConstraints().apply { prefWidth = LABEL1_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = BUTTON_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = LABEL2_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() },
            ColumnConstraints().apply { prefWidth = UNIT_COLUMN_WIDTH.toDouble() }
        )
        // rowCount is 0 here and 1 on the next call, so each call appends a new row. The five
        // nodes in each row match the five column constraints in order.
        this.addRow(rowCount, rotationLabel, rotationToggle.box, speedLabel, speedSpinner, StackPane(speedUnitLabel, speedWarning).apply {
            alignment = Pos.CENTER_LEFT
        })
        this.addRow(rowCount, limitTypeLabel, limitTypeToggle.box, valueLabel, valueSpinner, valueUnitLabel)
    }
}
