/*
 * Shows the preferences as a JMetro-styled information alert whose controls are bound
 * bidirectionally to the PreferencesViewModel. Each change is therefore written straight into the
 * view model while the dialog is open. Labels, title and header are bound to the message bundle.
 * The constructor lays out a two-column grid, then applies the theme, the app stylesheet, the
 * width and the window icons.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.UnitSystem
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.PreferencesViewModel
import javafx.beans.binding.Bindings
import javafx.scene.control.Alert
import javafx.scene.control.CheckBox
import javafx.scene.image.Image
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class PreferencesDialog(bundle: MessageBundle, viewModel: PreferencesViewModel) :
    FlatAlert(Alert.AlertType.INFORMATION) {
    /**
     * requireNotNull makes construction fail with IllegalArgumentException if the stylesheet is
     * not on the classpath.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    /**
     * use closes the resource stream once the Image has read it.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }
    private val autoConnectCheckBox = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.AutoConnectOnStartup"))
        selectedProperty().bindBidirectional(viewModel.autoConnectOnStartup)
    }
    private val readSettingsCheckBox = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.ReadSettingsAfterAutoConnect"))
        selectedProperty().bindBidirectional(viewModel.readSettingsAfterAutoConnect)
        // The box is greyed out while auto-connect is unchecked. Disabling it leaves its selected
        // value unchanged.
        disableProperty().bind(viewModel.autoConnectOnStartup.not())
    }
    private val unitSystemLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.UnitSystem"))
    }
    /**
     * The toggle starts at UnitSystem.DEFAULT, then takes the view model's current value when the
     * bidirectional binding is made.
     */
    private val unitSystemToggle = EnumToggle.build(UnitSystem.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(viewModel.unitSystem)
    }

    init {
        @Suppress("DEPRECATION")
        initOwner(Utils.getWindow(null))
        // The title reads "<window title> - <preferences label>" and follows any change of either
        // string.
        titleProperty().bind(
            Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty())
        )
        with(headerTextProperty()) {
            bind(bundle.stringBinding("label.Preferences"))
        }
        dialogPane.content = GridPane().apply {
            vgap = VGAP.toDouble()
            columnConstraints.addAll(
                ColumnConstraints().apply { prefWidth = LABEL_COLUMN_WIDTH.toDouble() },
                ColumnConstraints().apply { prefWidth = FIELD_COLUMN_WIDTH.toDouble() }
            )
            // rowCount grows as children are added, which puts the rows at 0, 1 and 2. Both
            // checkboxes span the two columns, and the label and toggle share the last row.
            add(autoConnectCheckBox, 0, rowCount, 2, 1)
            add(readSettingsCheckBox, 0, rowCount, 2, 1)
            addRow(rowCount, unitSystemLabel, unitSystemToggle.box)
        }

        graphic = SizedFontIcon(FontAwesomeSolid.COG, ICON_SIZE)
        isResizable = false
        // The app stylesheet is added after the JMetro theme. The null-safe calls skip styling and
        // icons if the pane has no scene or stage.
        JMetro(dialogPane.scene, Style.LIGHT)
        // style the dialog with the app stylesheet.
        dialogPane.scene?.stylesheets?.add(styleSheet)
        // set preferred width
        dialogPane.prefWidth = WIDTH.toDouble()

        // add window icons
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(
            icon16,
            icon32
        )
    }

    companion object {
        private const val WIDTH = 400
        private const val ICON_SIZE = 32
        private const val LABEL_COLUMN_WIDTH = 100
        private const val FIELD_COLUMN_WIDTH = 250
        private const val VGAP = 10
    }
}
