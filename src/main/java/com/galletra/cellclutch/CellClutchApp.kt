/*
 * Boots the JavaFX application around a Koin dependency container. init starts Koin with the app,
 * model, view-model and view modules before any stage exists. start then loads the module that
 * needs the primary stage, builds and styles the main scene, and binds the window title to the
 * connection state. It shows the window only if the screen check returns a screen, and exits
 * otherwise. stop closes Koin, so get lookups only work between init and stop.
 */
package com.galletra.cellclutch

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.modelModule
import com.galletra.cellclutch.view.AutoConnector
import com.galletra.cellclutch.view.MainScene
import com.galletra.cellclutch.view.ScreenChecker
import com.galletra.cellclutch.view.stageDependingViewModule
import com.galletra.cellclutch.view.viewModule
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.cellclutch.viewmodel.viewModelModule
import com.sun.javafx.application.HostServicesDelegate
import javafx.application.Application
import javafx.application.Platform
import javafx.beans.binding.Bindings
import javafx.scene.image.Image
import javafx.stage.Stage
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * Main entry point for JavaFX
 */
class CellClutchApp : Application(), KoinComponent {

    /**
     * requireNotNull makes construction fail with IllegalArgumentException if the stylesheet is
     * absent from the classpath.
     */
    private val styleSheet: String = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

    /**
     * use closes each resource stream once the Image has read it.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    /**
     * Dependency injection module with "single" definitions needed for this main start of the application.
     */
    private val cellClutchAppModule = module(createdAtStart = true) {
        // The application package, used for its implementation version.
        single {
            // Provides implementationVersion for the window title; createdAtStart builds these
            // definitions as soon as Koin starts.
            CellClutchApp::class.java.`package`
        }
        single {
            HostServicesDelegate.getInstance(this@CellClutchApp)
        }
    }

    override fun init() {
        startKoin {
            logger(kotlinKoinLogger)
            modules(cellClutchAppModule, modelModule, viewModelModule, viewModule)
        }
    }

    override fun start(primaryStage: Stage?) {
        if (primaryStage != null)  {
            // The returned Koin is not used; the block runs only after the stage-dependent
            // definitions are loaded, so they can be resolved.
            loadStageDependingModules(primaryStage).also {

                val toolMenuViewModel = get<ToolMenuViewModel>()

                // Falls back to "?" after " v" when the package manifest has no implementation
                // version.
                val winTitleBinding = Bindings.concat(
                        get<MessageBundle>().stringBinding("label.WindowTitle"),
                        " v",
                        get<Package>().implementationVersion ?:"?")


                // When the connection becomes active, the connection description is added to the window title
                primaryStage.titleProperty().bind(
                        Bindings.`when`(toolMenuViewModel.connected)
                                .then(Bindings.concat(toolMenuViewModel.connectionDescription, " - ", winTitleBinding))
                                .otherwise(winTitleBinding)
                )

                val mainScene = get<MainScene>()
                JMetro(mainScene, Style.LIGHT)
                mainScene.stylesheets.add(styleSheet)

                primaryStage.scene = mainScene
                primaryStage.icons.setAll(icon16,icon32)
                // Closing the window ends the whole FX platform, which leads to stop and shuts
                // down Koin.
                primaryStage.setOnCloseRequest {
                    Platform.exit()
                }
                primaryStage.isResizable = false

                notifyPreloader(BeforeShowAppNotification)

                val screen = get<ScreenChecker>().check()
                if (screen != null) {
                    // Placing the stage at the chosen screen's visual origin before centerOnScreen
                    // makes it center on that screen.
                    primaryStage.x = screen.visualBounds.minX
                    primaryStage.y = screen.visualBounds.minY
                    primaryStage.centerOnScreen();
                    primaryStage.show()
                    primaryStage.isAlwaysOnTop = true // brings the window to the front
                    // Reset right away so the window comes to the front without staying pinned
                    // above others.
                    primaryStage.isAlwaysOnTop = false

                    // Auto-connect runs only once the window is visible.
                    get<AutoConnector>().connectOnStartup()
                }
                else {
                    // With no screen from the check, the app exits without showing a window.
                    Platform.exit()
                }
            }
        }

    }

    /**
     * allowOverride true lets the stage module replace existing definitions; createEagerInstances
     * then builds its createdAtStart singles.
     */
    private fun loadStageDependingModules(stage: Stage): org.koin.core.Koin = getKoin().apply {
        loadModules( listOf(stageDependingViewModule(stage)),true)
        createEagerInstances()
    }


    override fun stop() {
        stopKoin()
    }



}
