/*
 * Shows a modal dialog that follows a settings write through six steps, each drawn as an icon and
 * a label in a grid under a progress bar with a percentage text. The constructor builds the layout
 * and then listens to the supplied progress property. Each new value moves the bar to that step's
 * value, turns the step's icon into a green check and bolds the label of the step that next()
 * returns. On ERROR, the icon after the last recorded step turns red instead. previousStep carries
 * the last value between listener calls, and the OK button and the window's close request stay
 * blocked until the bar reaches 1.0 or an error has been recorded.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.toPercent
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.SettingsWriteProgress
import java.util.concurrent.Callable
import javafx.beans.binding.Bindings
import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.Alert
import javafx.scene.control.ButtonType
import javafx.scene.control.ProgressBar
import javafx.scene.image.Image
import javafx.scene.layout.BorderPane
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.paint.Color
import javafx.stage.Modality
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeRegular
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class SettingsWriteDialog(bundle: MessageBundle, progress: ObjectProperty<SettingsWriteProgress>) :
    FlatAlert(Alert.AlertType.INFORMATION) {
    companion object {
        private const val WIDTH = 600
        private const val ICON_SIZE = 32
        private const val GAP = 5
        private const val BOLD_STYLE = "-fx-font-weight: bold;"
        private const val PROGRESS_BAR_WIDTH = 150
    }

    /**
     * requireNotNull makes construction fail with an exception when the stylesheet is absent from
     * the classpath, rather than passing null on.
     */
    private val styleSheet = requireNotNull(this::class.java.classLoader.getResource("css/style.css")).toExternalForm()

    /**
     * Both window icons are read once per dialog, and use closes each stream after its Image has
     * been built.
     */
    private val icon16 = this::class.java.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = this::class.java.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /**
     * Last value seen by the progress listener; it stays null until the first change, so an ERROR
     * before any step marks no icon. The OK binding and the close handler also read it.
     */
    private val previousStep = SimpleObjectProperty<SettingsWriteProgress>()

    private val progressBar = ProgressBar(0.0).apply { minWidth = PROGRESS_BAR_WIDTH.toDouble() }
    /**
     * The text is recomputed from the bar whenever its progress changes, so the listener does not
     * need to set it.
     */
    private val progressLabel = TwoLineLabel().apply {
        textProperty().bind(
            Bindings.createStringBinding(Callable { "${progressBar.progress.toPercent()} %" }, progressBar.progressProperty())
        )
    }

    /**
     * Every step icon starts as a light-gray empty circle; the listener later swaps the code and
     * color in place on these same instances.
     */
    private val settingsReadIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }
    private val settingsSendIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }
    private val settingsSetIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }

    private val appReadIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }
    private val appSendIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }
    private val appSetIcon = SizedFontIcon(FontAwesomeRegular.CIRCLE).apply { iconColor = Color.LIGHTGRAY }

    /**
     * Step-to-icon lookup used by the listener; steps absent from the map, such as ERROR, yield
     * null and are skipped.
     */
    private val icons = mapOf(
        SettingsWriteProgress.SETTINGS_READ to settingsReadIcon,
        SettingsWriteProgress.SETTINGS_SEND to settingsSendIcon,
        SettingsWriteProgress.SETTINGS_SET to settingsSetIcon,

        SettingsWriteProgress.APP_READ to appReadIcon,
        SettingsWriteProgress.APP_SEND to appSendIcon,
        SettingsWriteProgress.APP_SET to appSetIcon,
    )

    /**
     * Only the first step starts bold, since no progress event comes before it; later labels turn
     * bold when the step before them completes.
     */
    private val settingsReadLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.SETTINGS_READ"))
        style = BOLD_STYLE
    }
    private val settingsSendLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.SETTINGS_SEND"))
    }
    private val settingsSetLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.SETTINGS_SET"))
    }
    private val appReadLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.APP_READ"))
    }
    private val appSendLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.APP_SEND"))
    }
    private val appSetLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.SettingsWriteProgress.APP_SET"))
    }

    /**
     * Step-to-label lookup used to bold the upcoming step.
     */
    private val labels = mapOf(
        SettingsWriteProgress.SETTINGS_READ to settingsReadLabel,
        SettingsWriteProgress.SETTINGS_SEND to settingsSendLabel,
        SettingsWriteProgress.SETTINGS_SET to settingsSetLabel,

        SettingsWriteProgress.APP_READ to appReadLabel,
        SettingsWriteProgress.APP_SEND to appSendLabel,
        SettingsWriteProgress.APP_SET to appSetLabel,
    )

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The title joins the window title, a dash and the header text; the binding follows the
        // header even though the header is only bound on the next line.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.SettingsWriteDialogTitle"))
        graphic = SizedFontIcon(FontAwesomeSolid.UPLOAD, ICON_SIZE)
        isResizable = false
        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)

        dialogPane.content = BorderPane().apply {
            top = HBox(progressBar, progressLabel).apply {
                spacing = GAP.toDouble()
                alignment = Pos.CENTER_LEFT
            }
            // rowCount grows with each addRow, so the six steps land in rows 0 to 5 in the order
            // added.
            GridPane().apply {
                vgap = GAP.toDouble()
                hgap = GAP.toDouble()
                addRow(
                    rowCount,
                    settingsReadIcon,
                    settingsReadLabel
                )
                addRow(
                    rowCount,
                    settingsSendIcon,
                    settingsSendLabel
                )
                addRow(
                    rowCount,
                    settingsSetIcon,
                    settingsSetLabel
                )
                addRow(
                    rowCount,
                    appReadIcon,
                    appReadLabel
                )
                addRow(
                    rowCount,
                    appSendIcon,
                    appSendLabel
                )
                addRow(
                    rowCount,
                    appSetIcon,
                    appSetLabel
                )
                // Inside this apply, this is the GridPane while center resolves to the enclosing
                // BorderPane, so the grid becomes the pane's center; this must happen before the
                // margin call below reads center.
                center = this
            }
            BorderPane.setMargin(top, Insets(GAP.toDouble()))
            BorderPane.setMargin(center, Insets(GAP.toDouble()))
        }
        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
        // Example: at progress 0.5 with SETTINGS_SEND last recorded, both terms are true and OK is
        // disabled; once ERROR is recorded, the second term turns false and OK enables while the
        // bar is still below 1.0.
        dialogPane.lookupButton(ButtonType.OK)?.disableProperty()
            ?.bind(
                progressBar.progressProperty().lessThan(1.0).and(previousStep.isNotEqualTo(SettingsWriteProgress.ERROR))
            )
        // The dialog stays open until writing has finished or failed
        dialogPane.scene?.window?.setOnCloseRequest { event ->
            if (progressBar.progress < 1.0 && previousStep.get() != SettingsWriteProgress.ERROR) event.consume()
        }

        // Only changes are observed, so a value already in the property when the dialog is built
        // is not shown.
        progress.addListener { _, _, newValue ->
            newValue.value?.let(progressBar::setProgress)
            // previousStep still holds the step before the error here, so the red mark goes on the
            // icon of whatever step next() returns for it.
            if (newValue == SettingsWriteProgress.ERROR) {
                previousStep.get()?.next()?.let(icons::get)?.apply {
                    iconCode = FontAwesomeRegular.TIMES_CIRCLE
                    iconColor = Color.FIREBRICK
                }
            } else {
                icons[newValue]?.apply {
                    iconCode = FontAwesomeRegular.CHECK_CIRCLE
                    iconColor = Color.DARKGREEN
                }
                // When next() gives null or a step missing from labels, nothing is bolded.
                newValue.next()?.let(labels::get)?.style = BOLD_STYLE
            }
            // Set last so the error branch above can still read the step before the new value.
            previousStep.set(newValue)
        }
    }
}
