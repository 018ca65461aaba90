package com.galletra.cellclutch

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.ScreenChecker
import javafx.animation.FadeTransition
import javafx.application.Preloader
import javafx.scene.Scene
import javafx.scene.control.ProgressIndicator
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.stage.Screen
import javafx.stage.Stage
import javafx.stage.StageStyle
import javafx.util.Duration
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style

class CellClutchPreloader : Preloader() {

    /* Message bundle instance. */
    private val bundle = MessageBundle()

    /* Stage instance to allow notification handler to hide */
    private lateinit var preloaderStage: Stage

    /* The css style sheet for this preloader window. */
    private val styleSheet =
        checkNotNull(javaClass.classLoader.getResource("css/preloader.css")).toExternalForm()

    /* This application window's icons for different sizes. */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /* The image and node layout, created before the scene. */
    private val image = javaClass.classLoader.getResourceAsStream("png/PreloaderImage.png").use { Image(it) }
    private val imgView = ImageView(image)
    private val indicator = ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS).apply {
        maxHeight = INDICATOR_SIZE.toDouble()
        maxWidth = INDICATOR_SIZE.toDouble()
    }
    /**
     * The pane starts fully transparent so the window doesn't flash at full opacity before fadeIn
     * runs.
     */
    private val pane = StackPane(imgView, indicator).apply { opacity = 0.0 }

    /**
     * Fades the pane from 0 to 0.9 over 500 ms, leaving the splash slightly see-through.
     */
    private val fadeIn = FadeTransition(Duration.millis(FADE_IN_DURATION.toDouble()), pane).apply {
        fromValue = 0.0
        toValue = FADE_IN_TARGET_OPACITY
    }

    companion object {
        private const val INDICATOR_SIZE = 24
        private const val FADE_IN_DURATION = 500
        private const val FADE_IN_TARGET_OPACITY = 0.9
    }

    /**
     * Handler for when the preloader starts.
     * @param primaryStage The stage instance of this preloader.
     */
    override fun start(primaryStage: Stage?) {
        // With a null stage, nothing is shown.
        if (primaryStage != null) {
            preloaderStage = primaryStage

            with(primaryStage) {
                // JavaFX allows initStyle only before the stage is first shown, so it must precede
                // show().
                with(initStyle(StageStyle.TRANSPARENT)) {
                    with(Scene(pane)) {
                        JMetro(this, Style.LIGHT)
                        stylesheets.add(styleSheet)
                        // With a transparent stage and fill, only the image and indicator are
                        // visible.
                        fill = Color.TRANSPARENT
                        primaryStage.scene = this
                    }

                    icons.setAll(icon16, icon32)
                    titleProperty().bind(bundle.stringBinding("label.PreloaderTitle"))
                    isResizable = false
                    isAlwaysOnTop = true
                }

                // Moving to the chosen screen's top-left first makes centerOnScreen center on that
                // screen, not the primary one.
                val screen = ScreenChecker.findScreen() ?: Screen.getPrimary()
                x = screen.visualBounds.minX
                y = screen.visualBounds.minY
                centerOnScreen()

                show()
                fadeIn.play()
            }
        }
    }

    /**
     * Handler called by JavaFX when the ApplicationNotification instance
     * from the application is received.
     * @param info PreloaderNotification instance.
     */
    override fun handleApplicationNotification(info: PreloaderNotification?) {
        if (info is BeforeShowAppNotification) {
            // Other notification types are ignored; the preloader stays up until this one arrives.
            preloaderStage.hide()
        }
    }
}
