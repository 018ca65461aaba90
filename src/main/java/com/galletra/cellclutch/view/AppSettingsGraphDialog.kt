/*
 * Builds a modal dialog with two rows, forward above reverse, and each row shows a bar chart of
 * signed phase speeds next to a table of the same phases. Each chart and table is a JavaFX object
 * binding that builds a new node whenever the locale or any listed view-model property changes,
 * and the row's BorderPane slots are bound to those bindings. Both lists are built in the same
 * order: active phases 1 to 5, then the tightening phase, then the after-clutch phase if it is
 * active. The forward tightening phase is always included, while the reverse one appears only when
 * active. The top-level extension functions turn view-model phases into ChartPhase and TablePhase
 * values, negating the speed unless the rotation is FWD.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.viewmodel.ApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.NonTighteningPhaseViewModel
import com.galletra.cellclutch.viewmodel.ReverseApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.TighteningPhaseViewModel
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.text.NumberFormat
import javafx.beans.binding.Bindings
import javafx.beans.binding.ObjectBinding
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.geometry.Insets
import javafx.geometry.Orientation
import javafx.scene.control.Alert
import javafx.scene.control.Separator
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.image.Image
import javafx.scene.layout.BorderPane
import javafx.scene.layout.GridPane
import javafx.stage.Modality
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.jfree.chart.ChartFactory
import org.jfree.chart.StandardChartTheme
import org.jfree.chart.axis.NumberAxis
import org.jfree.chart.fx.ChartViewer
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator
import org.jfree.chart.plot.CategoryPlot
import org.jfree.chart.plot.PlotOrientation
import org.jfree.chart.plot.ValueMarker
import org.jfree.chart.renderer.category.BarRenderer
import org.jfree.chart.renderer.category.StandardBarPainter
import org.jfree.data.category.DefaultCategoryDataset
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Shows bar charts and tables to visually compare the phase speeds of the forward and reverse application.
 */
class AppSettingsGraphDialog(
    private val bundle: MessageBundle,
    private val fwdAppSettingsViewModel: ForwardApplicationSettingsViewModel,
    private val revAppSettingsViewModel: ReverseApplicationSettingsViewModel
) : FlatAlert(Alert.AlertType.INFORMATION) {

    /**
     * requireNotNull makes construction fail at once if the stylesheet resource cannot be found on
     * the classpath.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    /**
     * use closes the resource stream once the Image has been created from it.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /**
     * Keeps the style and size of each default JFree font but swaps the family for FONT; the theme
     * is applied to every chart built in createChartViewerBinding.
     */
    private val chartTheme = (StandardChartTheme.createJFreeTheme() as StandardChartTheme).apply {
        extraLargeFont = Font(FONT, extraLargeFont.style, extraLargeFont.size)
        largeFont = Font(FONT, largeFont.style, largeFont.size)
        regularFont = Font(FONT, regularFont.style, regularFont.size)
        smallFont = Font(FONT, smallFont.style, smallFont.size)
    }

    /**
     * This is the dependency array for all four bindings: the six properties of each
     * non-tightening phase in both directions, plus the locale and the tightening fields that the
     * builders read. It must be declared before the binding fields, because
     * createChartViewerBinding and createTableBinding spread it while those fields are
     * initialised. A change to any entry rebuilds both charts and both tables. The forward
     * tightening phase's active flag is not listed, and getForwardChartPhases never reads it.
     */
    private val observables = listOf(
        // Forward
        fwdAppSettingsViewModel.phase1,
        fwdAppSettingsViewModel.phase2,
        fwdAppSettingsViewModel.phase3,
        fwdAppSettingsViewModel.phase4,
        fwdAppSettingsViewModel.phase5,
        fwdAppSettingsViewModel.afterClutchPhase,
        // Reverse
        revAppSettingsViewModel.phase1,
        revAppSettingsViewModel.phase2,
        revAppSettingsViewModel.phase3,
        revAppSettingsViewModel.phase4,
        revAppSettingsViewModel.phase5,
        revAppSettingsViewModel.afterClutchPhase
    ).asSequence()
        .flatMap { phase ->
            sequenceOf(
                phase.active,
                phase.angle,
                phase.duration,
                phase.condition,
                phase.rotation,
                phase.speed
            )
        }
        .plus(
            sequenceOf(
                bundle.localeProperty,
                fwdAppSettingsViewModel.tighteningPhase.speed,
                fwdAppSettingsViewModel.tighteningPhase.rotation,
                revAppSettingsViewModel.tighteningPhase.active,
                revAppSettingsViewModel.tighteningPhase.speed,
                revAppSettingsViewModel.tighteningPhase.rotation
            )
        )
        .toList()
        .toTypedArray()

    /**
     * The chart title comes from titleKey, and the phases come from a lambda that is called again
     * on each rebuild.
     */
    private val fwdChartViewer: ObjectBinding<ChartViewer> = createChartViewerBinding(
        titleKey = "label.ForwardApplication",
        chartPhases = { getForwardChartPhases() }
    )

    private val revChartViewer: ObjectBinding<ChartViewer> = createChartViewerBinding(
        titleKey = "label.ReverseApplication",
        chartPhases = { getReverseChartPhases() }
    )

    /**
     * Forward and reverse tables share the column builders and differ only in the phase supplier.
     */
    private val fwdTable: ObjectBinding<TableView<TablePhase>> = createTableBinding { getForwardTablePhases() }

    private val revTable: ObjectBinding<TableView<TablePhase>> = createTableBinding { getReverseTablePhases() }

    /**
     * Runs after all property initialisers, so the four bindings already exist when the
     * BorderPanes bind to them below.
     */
    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The title observes headerTextProperty, so it also follows the header bound on the next
        // line; both update when the locale changes.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.AppSettingsGraphDialogTitle"))
        graphic = SizedFontIcon(FontAwesomeSolid.CHART_LINE, ICON_SIZE)
        isResizable = false
        JMetro(dialogPane.scene, Style.LIGHT)
        // Because of the safe call, if dialogPane.scene is null, neither this stylesheet nor the
        // window icons further down are applied.
        dialogPane.scene?.stylesheets?.add(styleSheet)
        // Build content
        val content = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            padding = Insets(PADDING.toDouble())
            // rowCount is read at each call, so the forward pane goes to row 0, the separator to
            // row 1 spanning two columns, and the reverse pane to row 2.
            addRow(
                rowCount,
                BorderPane().apply {
                    // Each time the binding is invalidated and read again, the BorderPane receives
                    // a newly built ChartViewer instead of an updated one.
                    centerProperty().bind(fwdChartViewer)
                    rightProperty().bind(fwdTable)
                }
            )
            add(Separator(Orientation.HORIZONTAL), 0, rowCount, 2, 1)
            addRow(
                rowCount,
                BorderPane().apply {
                    centerProperty().bind(revChartViewer)
                    rightProperty().bind(revTable)
                }
            )
        }
        dialogPane.content = content
        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
    }

    /**
     * Creates a binding to a [ChartViewer] showing the speeds of the given phases, rebuilt whenever one of the
     * [observables] changes.
     */
    private fun createChartViewerBinding(
        titleKey: String,
        chartPhases: () -> List<ChartPhase>
    ): ObjectBinding<ChartViewer> {
        // The builder runs when the binding is first read and again after any observable
        // invalidates it. Titles, axis labels and the unit are fetched through bundle.getMessage
        // on every run, which is why the locale property is among the observables.
        return Bindings.createObjectBinding(
            {
                val phases = chartPhases()
                val dataset = DefaultCategoryDataset().apply {
                    // Everything goes into a single series, row key 0, with one column per phase
                    // label; the dataset keys values by label, so a second phase with an equal
                    // label would overwrite the first.
                    phases.forEach { addValue(it.speed, 0, it.phaseLabel) }
                }
                val chart = ChartFactory.createBarChart(
                    bundle.getMessage(titleKey),
                    bundle.getMessage("label.Phases"),
                    bundle.getMessage("label.Speed"),
                    dataset,
                    PlotOrientation.VERTICAL,
                    /* legend = */ false,
                    /* tooltips = */ true,
                    /* urls = */ false
                ).apply {
                    // The theme is applied before the renderer settings below, so that the
                    // painter, paints and label settings set afterwards are not replaced by the
                    // theme.
                    chartTheme.apply(this)
                    (plot as? CategoryPlot)?.run {
                        (renderer as? BarRenderer)?.run {
                            // {2} is the bar value formatted with the bundle locale's
                            // NumberFormat, followed by the short speed unit; for example, 1200 in
                            // an English locale is shown as "1,200" plus the unit.
                            defaultItemLabelGenerator = StandardCategoryItemLabelGenerator(
                                "{2} ${bundle.getMessage("unit.RevPerMinuteShort")}",
                                NumberFormat.getInstance(bundle.locale)
                            )
                            defaultItemLabelsVisible = true
                            barPainter = StandardBarPainter()
                            setSeriesPaint(0, CLECO_ORANGE)
                            isDrawBarOutline = true
                            setSeriesOutlinePaint(0, Color.BLACK)
                        }
                        isDomainCrosshairVisible = true
                        // A line at zero separates the positive forward-rotation bars from the
                        // negated bars of other rotations.
                        val marker = ValueMarker(0.0).apply {
                            stroke = BasicStroke(STROKE_WIDTH)
                            paint = Color.BLACK
                        }
                        addRangeMarker(marker)
                        rangeAxis.apply {
                            standardTickUnits = NumberAxis.createIntegerTickUnits()
                            // all() is also true for an empty list, so a chart with no phases or
                            // only zero speeds gets a fixed range from 0 to 1.1 instead of a
                            // zero-height auto range.
                            if (phases.all { it.speed == 0 }) {
                                upperBound = 1.0 + RANGE_AXIS_MARGIN
                                lowerBound = 0.0
                            }
                            // Leaves 10% of the range as free space above the highest bar and
                            // below the lowest one.
                            upperMargin = RANGE_AXIS_MARGIN
                            lowerMargin = RANGE_AXIS_MARGIN
                        }
                        domainAxis.apply {
                            // With no category margin, all the plot width goes to bars and item
                            // margins, and category labels may use the full category width and
                            // wrap onto two lines.
                            categoryMargin = 0.0
                            maximumCategoryLabelWidthRatio = 1f
                            maximumCategoryLabelLines = CATEGORY_LABEL_LINES
                            categoryLabelPositionOffset = CATEGORY_LABEL_POS_OFFSET
                        }
                    }
                }
                ChartViewer(chart).apply {
                    prefWidth = CHART_WIDTH.toDouble()
                    prefHeight = CHART_HEIGHT.toDouble()
                }
            },
            *observables
        )
    }

    /**
     * Creates a binding to a [TableView] listing the given phases, rebuilt whenever one of the [observables]
     * changes.
     */
    private fun createTableBinding(
        tablePhases: () -> List<TablePhase>
    ): ObjectBinding<TableView<TablePhase>> {
        // Like the chart binding, each rebuild creates a whole new TableView with new columns
        // rather than updating the old one.
        return Bindings.createObjectBinding(
            {
                TableView<TablePhase>().apply {
                    columns += phaseLabelColumn()
                    columns += getSpeedColumn()
                    columns += getAngleDurationColumn()
                    // The items are a snapshot of TablePhase values taken at rebuild time; later
                    // view-model edits reach the table only through a rebuild triggered by
                    // observables.
                    items = FXCollections.observableArrayList(tablePhases())
                    maxWidth = TABLE_WIDTH.toDouble()
                    maxHeight = TABLE_HEIGHT.toDouble()
                }
            },
            *observables
        )
    }

    /**
     * Creates the table column showing the phase label.
     */
    private fun phaseLabelColumn(): TableColumn<TablePhase, String> {
        return TableColumn<TablePhase, String>().apply {
            textProperty().bind(bundle.stringBinding("tableColumn.Phase"))
            // The phase label is fixed text taken from the TablePhase, so only a rebuild changes
            // it.
            setCellValueFactory { SimpleObjectProperty(it.value.label) }
            minWidth = COLUMN_WIDTH_PHASE.toDouble()
        }
    }

    /**
     * Creates the table column showing the phase speed.
     */
    private fun getSpeedColumn(): TableColumn<TablePhase, String> {
        return TableColumn<TablePhase, String>().apply {
            textProperty().bind(bundle.stringBinding("tableColumn.Speed"))
            // The unit is a string binding concatenated with the speed, so the unit text follows
            // the locale even between rebuilds.
            setCellValueFactory {
                Bindings.concat(it.value.speed, " ", bundle.stringBinding("unit.RevPerMinuteShort"))
            }
            minWidth = COLUMN_WIDTH_SPEED.toDouble()
        }
    }

    /**
     * Creates the table column showing the phase angle or, if there is none, the phase duration.
     */
    private fun getAngleDurationColumn(): TableColumn<TablePhase, String> {
        return TableColumn<TablePhase, String>().apply {
            textProperty().bind(bundle.stringBinding("tableColumn.AngleDuration"))
            // The angle takes priority over the duration; when both are null, the cell value is
            // null and the cell stays empty.
            setCellValueFactory {
                with(it.value) {
                    when {
                        angle != null -> Bindings.concat(angle, " ", bundle.stringBinding("unit.Degree"))
                        duration != null -> Bindings.concat(duration, " ", bundle.stringBinding("unit.Milliseconds"))
                        else -> null
                    }
                }
            }
            minWidth = COLUMN_WIDTH_ANGLE_DURATION.toDouble()
        }
    }

    /**
     * Gets the [ChartPhase] instances of the active phases before the tightening phase of an
     * [ApplicationSettingsViewModel], labelled with their localized phase label.
     *
     * @param viewModel [ForwardApplicationSettingsViewModel] or [ReverseApplicationSettingsViewModel] instance whose
     *         values to map to [ChartPhase]s.
     * @return The [ChartPhase] instances.
     */
    private fun getPreTighteningChartPhases(viewModel: ApplicationSettingsViewModel): List<ChartPhase> {
        // The labels keep their fixed numbering, so if only phases 1 and 3 are active, the result
        // is Phase1 and Phase3 in that order, with no renumbering.
        return listOf(
            viewModel.phase1 to bundle.getMessage("label.Phase1"),
            viewModel.phase2 to bundle.getMessage("label.Phase2"),
            viewModel.phase3 to bundle.getMessage("label.Phase3"),
            viewModel.phase4 to bundle.getMessage("label.Phase4"),
            viewModel.phase5 to bundle.getMessage("label.Phase5")
        )
            .asSequence()
            .filter { (step, _) -> step.active.value }
            .map { (step, label) -> step.toChartPhase(label, bundle) }
            .toMutableList()
    }

    /**
     * Gets the [ChartPhase] instances of the active phases of the [fwdAppSettingsViewModel].
     *
     * @return The [ChartPhase] instances.
     */
    private fun getForwardChartPhases(): List<ChartPhase> {
        // List plus element appends. The nullable after-clutch element makes the list type
        // List<ChartPhase?>, and filterNotNull removes the null. For example, with phases 1 and 3
        // active and after-clutch inactive, the result is [Phase1, Phase3, tightening].
        return (
            getPreTighteningChartPhases(fwdAppSettingsViewModel) +
                // Tightening phase is always active
                fwdAppSettingsViewModel.tighteningPhase.toChartPhase(bundle) +
                fwdAppSettingsViewModel.afterClutchPhase
                    .takeIf { it.active.value }
                    ?.toChartPhase(bundle.getMessage("label.AfterClutch"), bundle)
            ).filterNotNull().toList()
    }

    /**
     * Gets the [ChartPhase] instances of the active phases of the [revAppSettingsViewModel].
     *
     * @return The [ChartPhase] instances.
     */
    private fun getReverseChartPhases(): List<ChartPhase> {
        // Unlike the forward case, both the tightening and after-clutch phases can be null here,
        // and filterNotNull drops either one.
        return (
            getPreTighteningChartPhases(revAppSettingsViewModel) +
                revAppSettingsViewModel.tighteningPhase
                    .takeIf { it.active.value }
                    ?.toChartPhase(bundle) +
                revAppSettingsViewModel.afterClutchPhase
                    .takeIf { it.active.value }
                    ?.toChartPhase(bundle.getMessage("label.AfterClutch"), bundle)
            ).filterNotNull().toList()
    }

    /**
     * Gets the [TablePhase] instances of the active phases before the tightening phase of an
     * [ApplicationSettingsViewModel], labelled with their localized phase label.
     *
     * @param tighteningAppViewModel [ForwardApplicationSettingsViewModel] or [ReverseApplicationSettingsViewModel]
     *         instance whose values to map to [TablePhase]s.
     * @return The [TablePhase] instances.
     */
    private fun getPreTighteningTablePhases(
        tighteningAppViewModel: ApplicationSettingsViewModel
    ): MutableList<TablePhase> {
        // Same selection and order as getPreTighteningChartPhases, but the labels stay plain,
        // without the angle or duration suffix that chart labels get.
        return listOf(
            tighteningAppViewModel.phase1 to bundle.getMessage("label.Phase1"),
            tighteningAppViewModel.phase2 to bundle.getMessage("label.Phase2"),
            tighteningAppViewModel.phase3 to bundle.getMessage("label.Phase3"),
            tighteningAppViewModel.phase4 to bundle.getMessage("label.Phase4"),
            tighteningAppViewModel.phase5 to bundle.getMessage("label.Phase5")
        )
            .asSequence()
            .filter { (step, _) -> step.active.value }
            .map { (step, label) -> step.toTablePhase(label) }
            .toMutableList()
    }

    /**
     * Gets the [TablePhase] instances of the active phases of the [fwdAppSettingsViewModel].
     *
     * @return The [TablePhase] instances.
     */
    private fun getForwardTablePhases(): List<TablePhase> {
        // The tightening phase is always appended, matching getForwardChartPhases so that the
        // forward chart and table list the same phases.
        return (
            getPreTighteningTablePhases(fwdAppSettingsViewModel) +
                // Tightening phase is always active
                fwdAppSettingsViewModel.tighteningPhase.toTablePhase(bundle) +
                fwdAppSettingsViewModel.afterClutchPhase
                    .takeIf { it.active.value }
                    ?.toTablePhase(bundle.getMessage("label.AfterClutch"))
            ).filterNotNull().toList()
    }

    /**
     * Gets the [TablePhase] instances of the active phases of the [revAppSettingsViewModel].
     *
     * @return The [TablePhase] instances.
     */
    private fun getReverseTablePhases(): List<TablePhase> {
        // Mirrors getReverseChartPhases: the tightening and after-clutch rows appear only when
        // their active flag is true.
        return (
            getPreTighteningTablePhases(revAppSettingsViewModel) +
                revAppSettingsViewModel.tighteningPhase
                    .takeIf { it.active.value }
                    ?.toTablePhase(bundle) +
                revAppSettingsViewModel.afterClutchPhase
                    .takeIf { it.active.value }
                    ?.toTablePhase(bundle.getMessage("label.AfterClutch"))
            ).filterNotNull().toList()
    }

    /**
     * Sizes are in pixels and are converted to Double where JavaFX needs them.
     */
    companion object {
        private const val WIDTH = 1_270
        private const val CHART_WIDTH = 900
        private const val CHART_HEIGHT = 280
        private const val TABLE_WIDTH = 320
        private const val TABLE_HEIGHT = 260
        private const val COLUMN_WIDTH_PHASE = 100
        private const val COLUMN_WIDTH_SPEED = 90
        private const val COLUMN_WIDTH_ANGLE_DURATION = 125
        /**
         * Used both as the axis margin fraction (10%) and as the extra headroom above 1.0 in the
         * all-zero range.
         */
        private const val RANGE_AXIS_MARGIN = 0.1
        private const val STROKE_WIDTH = 1.5f
        private const val FONT = "Segoe UI"
        private const val ICON_SIZE = 32
        private const val GAP = 10
        private const val PADDING = 3
        private const val CATEGORY_LABEL_LINES = 2
        /**
         * A negative offset moves the category labels up by 2, closer to the domain axis.
         */
        private const val CATEGORY_LABEL_POS_OFFSET = -2
    }

}

/**
 * Any rotation other than FWD, including a null value, negates the speed; for example, 300 with a
 * non-FWD rotation becomes -300.
 */
internal fun NonTighteningPhaseViewModel.toChartPhase(label: String, bundle: MessageBundle): ChartPhase {
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    // An ANGLE condition appends the angle with the degree unit and no space. Every other
    // condition, null included, appends the duration, a space and the milliseconds unit, so a
    // chart label always carries one of the two.
    val phaseLabel = when (condition.value) {
        PhaseCondition.ANGLE -> "$label (${angle.value}${bundle.getMessage("unit.Degree")})"
        else -> "$label (${duration.value} ${bundle.getMessage("unit.Milliseconds")})"
    }
    return ChartPhase(speed, phaseLabel)
}

/**
 * Uses the same sign rule as the non-tightening phases and a fixed localized short label with no
 * condition suffix.
 */
internal fun TighteningPhaseViewModel.toChartPhase(bundle: MessageBundle): ChartPhase {
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    return ChartPhase(speed, bundle.getMessage("label.TighteningPhaseShort"))
}

/**
 * Here an angle is kept only for ANGLE and a duration only for DURATION, so any other or null
 * condition leaves both null and gives a blank cell in the angle/duration column.
 */
internal fun NonTighteningPhaseViewModel.toTablePhase(label: String): TablePhase {
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    val condition = condition.value
    val angle = when (condition) {
        PhaseCondition.ANGLE -> angle.value
        else -> null
    }
    val duration = when (condition) {
        PhaseCondition.DURATION -> duration.value
        else -> null

    }
    return TablePhase(label, speed, angle, duration)
}

/**
 * Only the label and the signed speed are passed to TablePhase here, with no angle or duration.
 */
internal fun TighteningPhaseViewModel.toTablePhase(bundle: MessageBundle): TablePhase {
    val label = bundle.getMessage("label.TighteningPhaseShort")
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    return TablePhase(label, speed)
}
