/*
 * Builds the read-only "product information" section, a titled pane holding a three-column grid of
 * localized labels, values and warning icons for the connected tool. Every value cell is a
 * StackPane of overlapping nodes whose visibility is bound to the tool menu's connected flag and
 * to the product view model's properties, so the right placeholder or value appears without
 * imperative updates. Firmware and gear-translation flags from the view model drive the warning
 * icons. Only the custom name and note fields write back, through bidirectional bindings. Label
 * captions follow the bundle's current locale, and so does the number format.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.CopyableLabel
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.view.util.LimitingTextFormatter
import com.galletra.cellclutch.viewmodel.ProductInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import javafx.beans.binding.Bindings
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.control.ContentDisplay
import javafx.scene.control.TextArea
import javafx.scene.control.TextField
import javafx.scene.control.TitledPane
import javafx.scene.control.Tooltip
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.scene.text.Text
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Displays information unique to each product. Only the custom name and the
 * note are editable.
 */

class ProductInformationPane(
    bundle: MessageBundle,
    productInformationViewModel: ProductInformationViewModel,
    toolMenuViewModel: ToolMenuViewModel
) : TitledPane() {

    /**
     * One DecimalFormat per supported locale, built once so the gear-translation binding only has
     * to look one up. Each uses that locale's symbols and shows 1 to 4 fraction digits: 36.0
     * becomes "36.0" and 1.234567 becomes "1.2346", with a comma separator in a locale that uses
     * one.
     */
    private val formats: Map<Locale, DecimalFormat> =
        MessageBundle.supportedLocales.associateWith {
            DecimalFormat().apply {
                decimalFormatSymbols = DecimalFormatSymbols(it)
                minimumFractionDigits = MIN_DECIMAL_PLACES
                maximumFractionDigits = MAX_DECIMAL_PLACES
            }
        }

    private val modelLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Model"))
    }

    private val serialNumberLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SerialNumber"))
    }

    private val revisionLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Revision"))
    }

    private val gearTranslationLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.GearTranslation"))
    }

    private val customNameLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.CustomName"))
        graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, size = DIRTY_ICON_SIZE).apply {
            iconColor = CLECO_ORANGE.jfx()
        }
        // The asterisk graphic is always attached. Switching to TEXT_ONLY hides it, so it shows to
        // the right of the caption only while customNameDirty is true.
        contentDisplayProperty().bind(
            Bindings.`when`(productInformationViewModel.customNameDirty)
                .then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    private val noteLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Note"))
        graphic = SizedFontIcon(FontAwesomeSolid.ASTERISK, size = DIRTY_ICON_SIZE).apply {
            iconColor = CLECO_ORANGE.jfx()
        }
        // Same unsaved-change marker as the custom name label, driven by noteDirty.
        contentDisplayProperty().bind(
            Bindings.`when`(productInformationViewModel.noteDirty)
                .then(ContentDisplay.RIGHT).otherwise(ContentDisplay.TEXT_ONLY)
        )
    }

    /**
     * The three children overlap. Their visibility conditions are mutually exclusive: not
     * connected, connected with an empty model, connected with a model. Exactly one is shown at a
     * time. The serial number, revision and gear-translation cells below follow the same pattern.
     */
    private val modelField = StackPane().apply {
        alignment = Pos.CENTER_LEFT
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.not())
            textProperty().bind(bundle.stringBinding("label.NotConnected"))
            styleClass += "italic-text"
        }
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.model.isEmpty()))
            textProperty().bind(bundle.stringBinding("label.NotAvailable"))
            styleClass += "italic-text"
        }
        children += CopyableLabel(bundle).apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.model.isNotEmpty()))
            textProperty().bind(productInformationViewModel.model)
        }
    }

    private val serialNumberField = StackPane().apply {
        alignment = Pos.CENTER_LEFT
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.not())
            textProperty().bind(bundle.stringBinding("label.NotConnected"))
            styleClass += "italic-text"
        }
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.serialNumber.isEmpty()))
            textProperty().bind(bundle.stringBinding("label.NotAvailable"))
            styleClass += "italic-text"
        }
        children += CopyableLabel(bundle).apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.serialNumber.isNotEmpty()))
            textProperty().bind(productInformationViewModel.serialNumber)
        }
    }

    private val revisionField = StackPane().apply {
        alignment = Pos.CENTER_LEFT
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.not())
            textProperty().bind(bundle.stringBinding("label.NotConnected"))
            styleClass += "italic-text"
        }
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.version.isEmpty()))
            textProperty().bind(bundle.stringBinding("label.NotAvailable"))
            styleClass += "italic-text"
        }
        children += CopyableLabel(bundle).apply {
            visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.version.isNotEmpty()))
            // While disconnected the label text is bound to null, so no stale revision is kept.
            // The label is hidden in that state anyway.
            textProperty().bind(
                Bindings.`when`(toolMenuViewModel.connected).then(productInformationViewModel.version).otherwise(null as String?)
            )
        }
    }

    /**
     * Shown only while connected and the view model reports the firmware as too old. It shares one
     * StackPane cell with the newer-firmware icon, so if both flags were true the two icons would
     * be drawn on top of each other.
     */
    private val revisionWarningOld = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE).apply {
        iconColor = Color.FIREBRICK
        Tooltip.install(
            this, DefaultTooltip().apply {
                textProperty().bind(bundle.stringBinding("tooltip.FirmwareOutdatedWarning"))
            })
        visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.fwTooOld))
    }

    private val revisionWarningNew = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE).apply {
        iconColor = Color.FIREBRICK
        Tooltip.install(
            this, DefaultTooltip().apply {
                textProperty().bind(bundle.stringBinding("tooltip.FirmwareNewerWarning"))
            })
        visibleProperty().bind(toolMenuViewModel.connected.and(productInformationViewModel.fwTooNew))
    }

    private val gearTranslationField = StackPane().apply {
        alignment = Pos.CENTER_LEFT
        children += Text().apply {
            visibleProperty().bind(toolMenuViewModel.connected.not())
            textProperty().bind(bundle.stringBinding("label.NotConnected"))
            styleClass += "italic-text"
        }
        children += Text().apply {
            // Both a null value and exactly 0.0 count as not available. This is the complement of
            // the value label's condition below, so one of the two texts shows whenever connected.
            visibleProperty().bind(
                toolMenuViewModel.connected.and(
                    productInformationViewModel.gearTranslation.isNull()
                        .or(productInformationViewModel.gearTranslation.isEqualTo(0.0))
                )
            )
            textProperty().bind(bundle.stringBinding("label.NotAvailable"))
            styleClass += "italic-text"
        }
        children += CopyableLabel(bundle).apply {
            visibleProperty().bind(
                toolMenuViewModel.connected.and(
                    productInformationViewModel.gearTranslation.isNotNull()
                        .and(productInformationViewModel.gearTranslation.isNotEqualTo(0.0))
                )
            )
            // Recomputed whenever the gear translation or the bundle's locale changes. If the
            // value is null, or the locale has no entry in formats, the text is null. For example
            // 2.5 renders as "2.5" and 12.34567 as "12.3457".
            textProperty().bind(
                Bindings.createStringBinding(
                    { productInformationViewModel.gearTranslation.value?.let { formats[bundle.locale]?.format(it) } },
                    productInformationViewModel.gearTranslation, bundle.localeProperty
                )
            )
        }
    }

    private val gearTranslationWarning = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE).apply {
        iconColor = Color.FIREBRICK
        Tooltip.install(
            this, DefaultTooltip().apply {
                textProperty().bind(bundle.stringBinding("tooltip.GearTranslationWarning"))
            })
        // Appears only for an exact 0.0 while connected, next to the "not available" text. A null
        // value shows the placeholder without the warning.
        visibleProperty().bind(
            productInformationViewModel.gearTranslation.isEqualTo(0.0).and(toolMenuViewModel.connected)
        )
    }

    private val customNameField = TextField().apply {
        textFormatter = LimitingTextFormatter(CUSTOM_NAME_LENGTH)
        // The bidirectional binding copies typed text into the view model's customName and shows
        // changes made there. The formatter is built with CUSTOM_NAME_LENGTH (32).
        textProperty().bindBidirectional(productInformationViewModel.customName)
    }

    private val noteField = TextArea().apply {
        prefHeight = NOTE_FIELD_HEIGHT.toDouble()
        textFormatter = LimitingTextFormatter(NOTE_FIELD_LENGTH)
        // Same two-way link for the note. Its formatter is built with NOTE_FIELD_LENGTH (212), and
        // its preferred height is fixed at 42.
        textProperty().bindBidirectional(productInformationViewModel.note)
    }

    init {
        styleClass += "section"
        textProperty().bind(bundle.stringBinding("label.ProductInformation"))
        isCollapsible = false
        isFocusTraversable = false
        // Columns are label, value and warning, with preferred widths of 120, 240 and 20.
        content = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()
            padding = Insets(PADDING.toDouble())
            columnConstraints.addAll(
                ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() },
                ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() },
                ColumnConstraints().apply { prefWidth = WARN_COLUMN_WIDTH.toDouble() })
            // addRow(rowCount, ...) always appends a new row. addField then targets rowCount - 1,
            // which is that same row, so each addField must follow its addRow. For example the
            // model label goes into row 0, rowCount becomes 1, and modelField lands in row 0,
            // column 1, spanning two columns.
            addRow(rowCount, modelLabel)
            addField(this, modelField)
            addRow(rowCount, serialNumberLabel)
            addField(this, serialNumberField)
            // The revision and gear-translation rows need the warning column, so their values do
            // not span into it. The two firmware icons are stacked in one cell.
            addRow(rowCount, revisionLabel, revisionField, StackPane(revisionWarningOld, revisionWarningNew))
            addRow(rowCount, gearTranslationLabel, gearTranslationField, gearTranslationWarning)
            addRow(rowCount, customNameLabel);
            addField(this, customNameField)
            addRow(rowCount, noteLabel);
            addField(this, noteField)
        }
    }

    /** Places [node] in the last row, spanning the field and warning columns. */
    private fun addField(gridPane: GridPane, node: Node) = gridPane.add(node, 1, gridPane.rowCount - 1, 2, 1)

    /**
     * Widths, height, gap and padding are layout sizes converted to Double where used. The two
     * DECIMAL_PLACES bounds feed formats, and DIRTY_ICON_SIZE sizes the asterisk markers.
     */
    companion object {
        private const val CUSTOM_NAME_LENGTH = 32
        private const val NOTE_FIELD_HEIGHT = 42
        private const val NOTE_FIELD_LENGTH = 212
        private const val LABEL_COLUMN_WIDTH = 120
        private const val FIELD_COLUMN_WIDTH = 240
        private const val WARN_COLUMN_WIDTH = 20
        private const val GAP = 1
        private const val PADDING = 2
        private const val DIRTY_ICON_SIZE = 8
        private const val MIN_DECIMAL_PLACES = 1
        private const val MAX_DECIMAL_PLACES = 4
    }
}
