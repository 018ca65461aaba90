/*
 * Registers the model's singletons in Koin: two shared flows keyed by SharedFlowType that are
 * handed to the repositories, the config, the settings and live-wire repositories, and a result
 * exporter fed a tab-separated and a comma-separated writer chosen by qualifier. It also registers
 * the catalog and the dependency list, built on first lookup from the CSV reader and the Jackson
 * mapper.
 */
package com.galletra.cellclutch.model

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.galletra.cellclutch.model.enums.SharedFlowType
import com.galletra.cellclutch.util.closeableSingle
import com.github.doyaaaaaken.kotlincsv.dsl.csvReader
import com.github.doyaaaaaken.kotlincsv.dsl.csvWriter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.json.Json
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * Koin module for the model. The Package of the application comes from the application's own
 * module.
 */
val modelModule = module {
    // Built with no replay and no buffer, so anything emitted while no collector is subscribed is
    // dropped.
    single(named(SharedFlowType.EXCEPTION)) { MutableSharedFlow<Exception>() }
    single(named(SharedFlowType.INFO_EVENT)) { MutableSharedFlow<InfoEvent>() }

    single { MessageBundle() }
    // Preferences and last connection values are written back when Koin closes.
    single { createConfig() } onClose { it?.toFile() }
    single<Json> { Json }
    single { ToolSettingsRepository(get(), get(named(SharedFlowType.EXCEPTION))) }
    closeableSingle { LiveWireRepository(get(named(SharedFlowType.EXCEPTION)), get(named(SharedFlowType.INFO_EVENT))) }
    single { FirmwareUtil() }

    single(named("tsv")) { csvWriter { delimiter = '\t' } }
    single(named("csv")) { csvWriter() }
    single { ResultExporter(get(), get(named("tsv")), get(named("csv")), get()) }

    single { csvReader() }
    single(named("catalog")) { getCatalog(get()) }

    single { jacksonObjectMapper() }
    single(named("dependencies")) { getDependencies(get()) }
}
