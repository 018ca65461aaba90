package com.galletra.cellclutch

import javafx.application.Application
import mu.KotlinLogging
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

private val logger = KotlinLogging.logger { }

/**
 * Sends Koin messages at ERROR level or above to the app log, tagged "[Koin]".
 */
internal val kotlinKoinLogger = object : Logger(Level.ERROR) {
    override fun display(level: Level, msg: String) {
        when (level) {
            Level.DEBUG -> logger.debug("[Koin] ${msg}")
            Level.INFO -> logger.info("[Koin] ${msg}")
            Level.ERROR -> logger.error("[Koin] ${msg}")
            else -> Unit
        }
    }
}

/**
 * Starts CellClutchApp with CellClutchPreloader. With JavaFX on the class path the main class must not be the
 * Application itself.
 */
fun main(args: Array<String>) {
    System.setProperty("javafx.preloader", CellClutchPreloader::class.java.name)
    Application.launch(CellClutchApp::class.java, *args)
}
