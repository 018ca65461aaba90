package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.CatalogConfig
import com.galletra.cellclutch.model.enums.CatalogDrive
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.galletra.cellclutch.model.enums.UnitSystem
import com.galletra.cellclutch.view.component.CopyableLabel
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.CatalogInformationViewModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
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

/**
 * The information dialog for tool information.
 *
 * @property styleSheet Path string to CellClutch CSS file.
 * @property icon16 Image instance of 16x16 pixel PNG image of CellClutch logo.
 * @property icon32 Image instance of 32x32 pixel PNG image of CellClutch logo.
 * @constructor Creates the information dialog for tool information with given [catalogInformationViewModel].
 */
class CatalogInformationDialog(bundle: MessageBundle, catalogInformationViewModel: CatalogInformationViewModel) : FlatAlert(Alert.AlertType.INFORMATION) {
    /**
     * These are layout sizes in pixels and the fraction-digit limits used by every decimal field
     * format. With a '.' decimal separator, 12 shows as "12.0" and 3.14159 as "3.14".
     */
    companion object {
        /**
         * Width of the information dialog.
         */
        private const val WIDTH = 450

        /**
         * Size of the font icon used as a graphic.
         */
        private const val ICON_SIZE = 32

        /**
         * Preferred width of the label column in the grid pane.
         */
        private const val LABEL_COLUMN_WIDTH = 200

        /**
         * Preferred width of the field column in the grid pane.
         */
        private const val FIELD_COLUMN_WIDTH = 100

        /**
         * Preferred width of the field unit label column in the grid pane.
         */
        private const val UNIT_COLUMN_WIDTH = 100

        /**
         * Size in pixels of the gaps between the columns and rows in the grid pane.
         */
        private const val GAP = 2

        /**
         * Size in pixels of the padding in the grid pane.
         */
        private const val PADDING = 3

        /**
         * Minimum number of decimal places in the torque, weight, length, sideToCenter, and height fields.
         */
        private const val MIN_DECIMAL_PLACES = 1

        /**
         * Maximum number of decimal places in the torque, weight, length, sideToCenter, and height fields.
         */
        private const val MAX_DECIMAL_PLACES = 2
    }

    /**
     * Path string to CellClutch CSS file.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

    /**
     * Image instance of 16x16 pixel PNG image of CellClutch logo.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }

    /**
     * Image instance of 32x32 pixel PNG image of CellClutch logo.
     */
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /**
     * Decimal formats for each supported locale.
     */
    private val formats = MessageBundle.supportedLocales.associateWith { DecimalFormat().apply { decimalFormatSymbols = DecimalFormatSymbols(it); minimumFractionDigits = MIN_DECIMAL_PLACES; maximumFractionDigits = MAX_DECIMAL_PLACES } }

    /**
     * Displays the "Model" label, which is bound to the "label.Model" localization key property.
     */
    private val modelLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Model")) }

    /**
     * Displays the "Configuration" label, which is bound to the "label.Config" localization key property.
     */
    private val configLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Config")) }

    /**
     * Displays the "Tool Type" label, which is bound to the "label.ToolType" localization key property.
     */
    private val toolTypeLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.ToolType")) }

    /**
     * Displays the "Minimum Speed" label, which is bound to the "label.SpeedMin" localization key property.
     */
    private val speedMinLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.SpeedMin")) }

    /**
     * Displays the "Maximum Speed" label, which is bound to the "label.SpeedMax" localization key property.
     */
    private val speedMaxLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.SpeedMax")) }

    /**
     * Displays the "Minimum Torque" label, which is bound to the "label.TorqueMin" localization key property.
     */
    private val torqueMinLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.TorqueMin")) }

    /**
     * Displays the "Maximum Torque" label, which is bound to the "label.TorqueMax" localization key property.
     */
    private val torqueMaxLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.TorqueMax")) }

    /**
     * Displays the "Weight" label, which is bound to the "label.Weight" localization key property.
     */
    private val weightLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Weight")) }

    /**
     * Displays the "Length" label, which is bound to the "label.Length" localization key property.
     */
    private val lengthLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Length")) }

    /**
     * Displays the "Side to Center" label, which is bound to the "label.SideToCenter" localization key property.
     */
    private val sideToCenterLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.SideToCenter")) }

    /**
     * Displays the "Height" label, which is bound to the "label.Height" localization key property.
     */
    private val heightLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Height")) }

    /**
     * Displays the "Drive" label, which is bound to the "label.Drive" localization key property.
     */
    private val driveLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("label.Drive")) }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.model] is empty, else displays the [CatalogInformationViewModel.model] in a [CopyableLabel].
     */
    private val modelField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.model.isEmpty); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.model.isNotEmpty); textProperty().bind(catalogInformationViewModel.model) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.config] is null, else displays the [CatalogInformationViewModel.config] in a [CopyableLabel].
     */
    private val configField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.config.isNull); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.config.isNotNull); textProperty().bind(Bindings.`when`(catalogInformationViewModel.config.isEqualTo(CatalogConfig.RIGHT_ANGLE)).then(bundle.stringBinding("label.${CatalogConfig::class.simpleName}.RIGHT_ANGLE")).otherwise(Bindings.`when`(catalogInformationViewModel.config.isEqualTo(CatalogConfig.PISTOL)).then(bundle.stringBinding("label.${CatalogConfig::class.simpleName}.PISTOL")).otherwise(bundle.stringBinding("label.${CatalogConfig::class.simpleName}.INLINE")))) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.toolType] is null, else displays the [CatalogInformationViewModel.toolType] in a [CopyableLabel].
     */
    private val toolTypeField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.toolType.isNull); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.toolType.isNotNull); textProperty().bind(Bindings.`when`(catalogInformationViewModel.toolType.isEqualTo(CatalogToolType.NON_WIFI)).then(bundle.stringBinding("label.${CatalogToolType::class.simpleName}.NON_WIFI")).otherwise(bundle.stringBinding("label.${CatalogToolType::class.simpleName}.WIFI"))) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.speedMin] is 0, else displays the [CatalogInformationViewModel.speedMin] as a String in a [CopyableLabel].
     */
    private val speedMinField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.speedMin.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.speedMin.isNotEqualTo(0)); textProperty().bind(catalogInformationViewModel.speedMin.asString()) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.speedMax] is 0, else displays the [CatalogInformationViewModel.speedMax] as a String in a [CopyableLabel].
     */
    private val speedMaxField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.speedMax.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.speedMax.isNotEqualTo(0)); textProperty().bind(catalogInformationViewModel.speedMax.asString()) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.torqueMin] is 0, else displays the [CatalogInformationViewModel.torqueMin] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val torqueMinField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.torqueMin.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.torqueMin.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.torqueMin.get()) }, catalogInformationViewModel.torqueMin, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.torqueMax] is 0, else displays the [CatalogInformationViewModel.torqueMax] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val torqueMaxField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.torqueMax.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.torqueMax.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.torqueMax.get()) }, catalogInformationViewModel.torqueMax, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.weight] is 0, else displays the [CatalogInformationViewModel.weight] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val weightField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.weight.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.weight.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.weight.get()) }, catalogInformationViewModel.weight, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.length] is 0, else displays the [CatalogInformationViewModel.length] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val lengthField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.length.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.length.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.length.get()) }, catalogInformationViewModel.length, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.sideToCenter] is 0, else displays the [CatalogInformationViewModel.sideToCenter] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val sideToCenterField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.sideToCenter.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.sideToCenter.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.sideToCenter.get()) }, catalogInformationViewModel.sideToCenter, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.height] is 0, else displays the [CatalogInformationViewModel.height] as a locale sensitive String in a [CopyableLabel] according to the application locale and with decimal places between [MIN_DECIMAL_PLACES] and [MAX_DECIMAL_PLACES].
     */
    private val heightField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.height.isEqualTo(0)); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.height.isNotEqualTo(0)); textProperty().bind(Bindings.createStringBinding({ formats[bundle.locale]?.format(catalogInformationViewModel.height.get()) }, catalogInformationViewModel.height, bundle.localeProperty)) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the "N/A" value when [CatalogInformationViewModel.drive] is null, else displays the [CatalogInformationViewModel.drive] in a [CopyableLabel].
     */
    private val driveField = StackPane(
        Text().apply { visibleProperty().bind(catalogInformationViewModel.drive.isNull); textProperty().bind(bundle.stringBinding("label.NotAvailable")); styleClass.add("italic-text") },
        CopyableLabel(bundle).apply { visibleProperty().bind(catalogInformationViewModel.drive.isNotNull); textProperty().bind(Bindings.`when`(catalogInformationViewModel.drive.isEqualTo(CatalogDrive.SQ_3_8)).then(bundle.stringBinding("label.${CatalogDrive::class.simpleName}.SQ_3_8")).otherwise(bundle.stringBinding("label.${CatalogDrive::class.simpleName}.HEX_1_4"))) }
    ).apply { alignment = Pos.CENTER_LEFT }

    /**
     * Displays the revolutions per minute unit, which is bound to the "unit.RevPerMinute" localization key property.
     */
    private val speedMinUnitLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("unit.RevPerMinute")) }

    /**
     * Displays the revolutions per minute unit, which is bound to the "unit.RevPerMinute" localization key property.
     */
    private val speedMaxUnitLabel = TwoLineLabel().apply { textProperty().bind(bundle.stringBinding("unit.RevPerMinute")) }

    /**
     * Displays newton meter unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else foot pound unit, which is bound to the "unit.NewtonMeter" or "unit.FootPound" localization key property.
     */
    private val torqueMinUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.NewtonMeter")).otherwise(bundle.stringBinding("unit.FootPound"))) }

    /**
     * Displays newton meter unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else foot pound unit, which is bound to the "unit.NewtonMeter" or "unit.FootPound" localization key property.
     */
    private val torqueMaxUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.NewtonMeter")).otherwise(bundle.stringBinding("unit.FootPound"))) }

    /**
     * Displays kilogram unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else pound unit, which is bound to the "unit.Kilogram" or "unit.Pound" localization key property.
     */
    private val weightUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.Kilogram")).otherwise(bundle.stringBinding("unit.Pound"))) }

    /**
     * Displays millimeter unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else inch unit, which is bound to the "unit.Millimeter" or "unit.Inch" localization key property.
     */
    private val lengthUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.Millimeter")).otherwise(bundle.stringBinding("unit.Inch"))) }

    /**
     * Displays millimeter unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else inch unit, which is bound to the "unit.Millimeter" or "unit.Inch" localization key property.
     */
    private val sideToCenterUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.Millimeter")).otherwise(bundle.stringBinding("unit.Inch"))) }

    /**
     * Displays millimeter unit when [CatalogInformationViewModel.unitSystem] is [UnitSystem.METRIC], else inch unit, which is bound to the "unit.Millimeter" or "unit.Inch" localization key property.
     */
    private val heightUnitLabel = TwoLineLabel().apply { textProperty().bind(Bindings.`when`(catalogInformationViewModel.unitSystem.isEqualTo(UnitSystem.METRIC)).then(bundle.stringBinding("unit.Millimeter")).otherwise(bundle.stringBinding("unit.Inch"))) }

    /**
     * Creates the information dialog for tool information with given [catalogInformationViewModel].
     *
     * @param bundle Bundle instance of the resources file corresponding to the native language of the operating system for internationalization support.
     * @see [MessageBundle]
     * @param catalogInformationViewModel View model corresponding to the information dialog.
     * @see [CatalogInformationViewModel]
     */
    init {
        // Set owner, modality, and bind window and header text to localization keys.
        initOwner(Utils.getWindow(null))
        // An application-modal dialog blocks input to every other window of the application while
        // it is shown, not just to its owner.
        initModality(Modality.APPLICATION_MODAL)
        // The title is a live concatenation that reads the header text property, so it picks up
        // the header binding set on the next line and follows every locale change. The result
        // reads as the window title, " - ", then the dialog title.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        // This binding must stay a binding rather than a one-off assignment. Otherwise the header,
        // and the title derived from it, would stop following locale changes.
        headerTextProperty().bind(bundle.stringBinding("label.CatalogInformationDialogTitle"))

        // Set style and set icon.
        graphic = SizedFontIcon(FontAwesomeSolid.INFO_CIRCLE, ICON_SIZE)
        // The size is fixed, so the grid layout and the preferred width set below decide the
        // dialog's size.
        isResizable = false
        // This styles the alert's existing scene. The ?. calls below skip the stylesheet silently
        // if the scene is null, so styling depends on the scene already existing at this point in
        // construction.
        JMetro(dialogPane.scene, Style.LIGHT)
        // The sheet is added after JMetro is applied. For rules of equal specificity, sheets later
        // in the scene's list take precedence.
        dialogPane.scene?.stylesheets?.add(styleSheet)
        // This replaces the alert's default content text with the grid. Each row holds a label, a
        // value cell and, for measured values, a unit label.
        dialogPane.content = GridPane().apply {
            // This is the same 2 px spacing between both columns and rows.
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            // The padding is 3 px on all four sides of the grid.
            padding = Insets(PADDING.toDouble())
            // There are three columns: labels, values and units. Rows that span columns 1 and 2
            // rely on the value and unit columns together giving 200 px.
            columnConstraints.addAll(ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() }, ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() }, ColumnConstraints().apply { prefWidth = UNIT_COLUMN_WIDTH.toDouble() })
            // Populate GridPane with labels and fields.
            addRow(rowCount, modelLabel)
            // addRow(rowCount, ...) appends at the first free row, after which rowCount has grown
            // by one, so rowCount - 1 is the row just added. On the first call rowCount is 0, the
            // label goes to row 0, and the field is then placed at row 0, column 1. The field
            // spans two columns because these rows have no unit label, which lets longer text use
            // the unit column's width too.
            add(modelField, 1, rowCount - 1, 2, 1)
            addRow(rowCount, configLabel)
            // The configuration shows one of three localized names, and any value that is neither
            // RIGHT_ANGLE nor PISTOL falls through to the INLINE key.
            add(configField, 1, rowCount - 1, 2, 1)
            addRow(rowCount, toolTypeLabel)
            // The tool type shows NON_WIFI's localized name or else the WIFI key.
            add(toolTypeField, 1, rowCount - 1, 2, 1)
            // The drive row comes fourth, ahead of the numeric rows. Display order follows the
            // order of these addRow calls, not the order the fields are declared.
            addRow(rowCount, driveLabel)
            // The drive shows SQ_3_8's localized name or else the HEX_1_4 key.
            add(driveField, 1, rowCount - 1, 2, 1)
            // Numeric rows fill all three columns: label, value, unit. Each value cell stacks an
            // "N/A" text over a copyable label, and only one of the two is visible, chosen by
            // whether the value is 0.
            addRow(rowCount, speedMinLabel, speedMinField, speedMinUnitLabel)
            // Speeds use asString() rather than the locale formats, so they are not reformatted
            // when the locale changes.
            addRow(rowCount, speedMaxLabel, speedMaxField, speedMaxUnitLabel)
            // Torque, weight and the three dimensions share the per-locale formats. The text
            // recomputes when either the value or the bundle's locale changes. A locale with no
            // entry in the format map yields null text.
            addRow(rowCount, torqueMinLabel, torqueMinField, torqueMinUnitLabel)
            addRow(rowCount, torqueMaxLabel, torqueMaxField, torqueMaxUnitLabel)
            // Weight switches between kilogram and pound unit labels on the unit system. The
            // number itself is shown as the view model holds it.
            addRow(rowCount, weightLabel, weightField, weightUnitLabel)
            // Length, side to center and height all use millimeter or inch labels.
            addRow(rowCount, lengthLabel, lengthField, lengthUnitLabel)
            addRow(rowCount, sideToCenterLabel, sideToCenterField, sideToCenterUnitLabel)
            addRow(rowCount, heightLabel, heightField, heightUnitLabel)
        }
        // The columns prefer 200 + 100 + 100 = 400 px, plus two horizontal gaps of 2 px and 3 px
        // of padding on each side, for 410 px. The 450 px width leaves the rest for the dialog
        // pane's own insets.
        dialogPane.prefWidth = WIDTH.toDouble()

        // Change window icon to 16x16 and 32x32 pixel PNG image of CellClutch logo.
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
    }
}
