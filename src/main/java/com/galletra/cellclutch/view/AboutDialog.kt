package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.viewmodel.ProductInformationViewModel
import com.sun.javafx.application.HostServicesDelegate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.concurrent.Callable
import javafx.beans.binding.Bindings.concat
import javafx.beans.binding.Bindings.createStringBinding
import javafx.event.EventHandler
import javafx.geometry.HPos
import javafx.geometry.Insets
import javafx.scene.Cursor
import javafx.scene.Scene
import javafx.scene.control.Label
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.GridPane
import javafx.scene.layout.Priority
import javafx.scene.layout.StackPane
import javafx.scene.text.Text
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.stage.StageStyle
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Modal dialog showing product, version, build time, runtime and copyright information.
 */
class AboutDialog(
    bundle: MessageBundle,
    pkg: Package,
    hostServices: HostServicesDelegate,
    productInformationViewModel: ProductInformationViewModel
) : Stage() {

    /**
     * The !! makes construction fail with a NullPointerException if the stylesheet is not on the
     * classpath.
     */
    private val styleSheet = javaClass.classLoader.getResource("css/style.css")!!.toExternalForm()

    /**
     * use closes each resource stream once Image has read it; both icon sizes are installed as
     * stage icons in init.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }

    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    private val image = javaClass.classLoader.getResourceAsStream("png/AboutImage.png").use { Image(it) }

    /**
     * Formats with a LONG date style and a MEDIUM time style; the locale is applied at each
     * evaluation in buildTimeLabel.
     */
    private val timeFormatter: DateTimeFormatter = DateTimeFormatter
            .ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.MEDIUM)

    private val closeIcon: SizedFontIcon = SizedFontIcon(FontAwesomeSolid.TIMES, ICON_SIZE).also {
        it.iconColor = CLECO_ORANGE.jfx()
        it.cursor = Cursor.HAND
        // The transparent stage style draws no window decorations, so this icon is the visible way
        // to dismiss the dialog.
        it.setOnMouseClicked {
            hide()
        }
    }

    private val productLabel: Label = Label().apply {
        // Package manifest attributes can be null, for example when no manifest provides them, so
        // each one falls back to "?". This text is set once and does not follow locale changes.
        val implementationTitle = pkg.implementationTitle ?: "?"
        val implementationVersion = pkg.implementationVersion ?: "?"

        text = "$implementationTitle v$implementationVersion"
        styleClass.addAll("about-label", "about-label-bold")
    }

    private val websiteLabel: Label = Label().apply {
        textProperty().bind(concat(bundle.stringBinding("label.AboutWebsite"), ": ",
                bundle.stringBinding("label.AboutURL")))
        styleClass.addAll("about-label", "about-label-bold")
        // The URL is read from the bundle at click time, so it matches the current locale.
        // Consuming the event stops it from reaching parent nodes.
        onMouseClicked = EventHandler {
            hostServices.showDocument(bundle.getMessage("label.AboutURL"))
            it.consume()
        }
        cursor = Cursor.HAND
    }

    private val versionLabel: Label = Label().apply {
        textProperty().bind(concat(bundle.stringBinding("label.FullVersion"), ": ",
                productInformationViewModel.guiVersion))
        styleClass.addAll("about-label")
    }

    private val buildTimeLabel: Label = Label().apply {
        textProperty().bind(concat(bundle.stringBinding("label.AboutBuildTime"), ": ",
                createStringBinding(Callable {
                    productInformationViewModel.buildTime.format(timeFormatter.withLocale(bundle.locale))
                }, bundle.localeProperty)))
        styleClass.add("about-label")
    }

    private val runtimeLabel: Label = Label().apply {
        // The VM name and Java version are read once at construction; only the localized prefix is
        // bound.
        textProperty().bind(concat(bundle.stringBinding("label.AboutRuntime"), ": " +
                "${System.getProperty("java.vm.name")} ${System.getProperty("java.version")}"))
        styleClass.add("about-label")
    }

    private val copyrightLabel: Label = Label().apply {
        val implementationVendor = pkg.implementationVendor ?: "?"

        textProperty().bind(concat(bundle.stringBinding("label.AboutCopyright"), " ", implementationVendor))
        styleClass.add("about-label")
    }

    private val grid: GridPane = GridPane().apply {
        vgap = GAP.toDouble()
        hgap = GAP.toDouble()
        padding = PADDING

        // Each addRow uses rowCount as the next index, so call order here is top-to-bottom order.
        // Horizontal grow plus right alignment keeps the close icon in the top-right corner.
        addRow(rowCount, closeIcon)
        GridPane.setHalignment(closeIcon, HPos.RIGHT)
        GridPane.setHgrow(closeIcon, Priority.ALWAYS)

        // Empty Text nodes act as spacer rows between the close icon and the product label.
        repeat(EMPTY_ROWS_TOP) { addRow(rowCount, Text()) }

        addRow(rowCount, productLabel)
        addRow(rowCount, websiteLabel)
        addRow(rowCount, versionLabel)
        addRow(rowCount, buildTimeLabel)
        addRow(rowCount, runtimeLabel)

        repeat(EMPTY_ROWS_BOTTOM) { addRow(rowCount, Text()) }

        addRow(rowCount, copyrightLabel)
    }

    /**
     * The image is the first child, so the grid is drawn over it as the dialog background.
     */
    private val pane: StackPane = StackPane(ImageView(image), grid)

    init {
        // Setup dialog
        initOwner(Utils.getWindow(null))
        // initModality and initStyle must be called before the stage is first shown, which is why
        // they run in init. APPLICATION_MODAL blocks input to the application's other windows
        // while this one is open.
        initModality(Modality.APPLICATION_MODAL)
        initStyle(StageStyle.TRANSPARENT)
        titleProperty().bind(concat(bundle.stringBinding("label.WindowTitle"), " - ",
                bundle.stringBinding("label.AboutDialogTitle")))
        opacity = OPACITY
        isResizable = false

        // Setup scene
        val scene = Scene(pane)
        JMetro(scene, Style.LIGHT)
        scene.stylesheets.add(styleSheet)
        this.scene = scene
        icons.setAll(icon16, icon32)
    }

    companion object {

        /**
         * At 0.95, windows behind the dialog stay faintly visible through it.
         */
        private const val OPACITY = 0.95

        /**
         * Insets take top, right, bottom, left, so the left margin of 30 is wider than the other
         * three at 20.
         */
        private val PADDING = Insets(20.0, 20.0, 20.0, 30.0)

        private const val GAP = 5

        private const val EMPTY_ROWS_TOP = 5

        private const val EMPTY_ROWS_BOTTOM = 3

        private const val ICON_SIZE = 16

    }

}
