package com.galletra.cellclutch

import mu.KotlinLogging
import org.koin.core.logger.Level
import org.koin.core.logger.Logger

private val logger = KotlinLogging.logger { }

/**
 * Sends Koin messages at ERROR level or above to the app log, tagged "[Koin]".
 */
private val kotlinKoinLogger = object : Logger(Level.ERROR) {
    override fun display(level: Level, msg: String) {
        when (level) {
            Level.DEBUG -> logger.debug("[Koin] ${msg}")
            Level.INFO -> logger.info("[Koin] ${msg}")
            Level.ERROR -> logger.error("[Koin] ${msg}")
        }
    }
}
