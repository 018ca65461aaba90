/*
 * Builds a konf Config from two specs, then overlays values from a per-user JSON file that toFile
 * later overwrites.
 */
package com.galletra.cellclutch.model

import com.uchuhimo.konf.Config
import com.uchuhimo.konf.source.json.toJson
import java.io.File
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

private val configFile = File(System.getProperty("user.home"), ".cellclutch/config.json")

fun createConfig(): Config {
    val defaultConfig = Config {
        addSpec(LastValuesSpec)
        addSpec(PreferencesSpec)
    }

    return try {
        defaultConfig.from.json.file(configFile, true)
    } catch (ex: RuntimeException) {
        logger.warn("Failed to read config file", ex)
        defaultConfig
    }
}

fun Config.toFile() {
    toJson.toFile(configFile)
}
