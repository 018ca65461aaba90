/*
 * Mirrors the state of the tool connection in JavaFX properties and passes connect, read, result
 * and firmware commands on to the repositories and firmware utility. Writing global settings or
 * the application runs as a coroutine on the JavaFX dispatcher. It builds the reply the tool
 * should report from the current settings and compares it with what the tool reports now. It sends
 * only if they differ, then polls until the tool matches or the retries run out, reporting each
 * stage through a progress property supplied by the caller.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.FirmwareUtil
import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ResultExporter
import com.galletra.cellclutch.model.ResultMetadata
import com.galletra.cellclutch.model.TighteningResult
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.model.enums.ResultExportFormat
import com.galletra.cellclutch.model.toLW
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import com.galletra.lwcomm.msg.GetSysSettingsReply
import java.io.File
import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleDoubleProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class ToolMenuViewModel(
    private val settingsRepository: ToolSettingsRepository,
    private val lwRepository: LiveWireRepository,
    private val resultExporter: ResultExporter,
    private val fwUtil: FirmwareUtil,
) {

    /**
     * These start from the client present at construction and are then kept in step by the client
     * observer registered in init.
     */
    val connected = SimpleBooleanProperty(lwRepository.client != null)
    val connectionDescription = SimpleStringProperty(lwRepository.client?.connectionDescription)
    val connectionType = SimpleObjectProperty(lwRepository.client?.connectionType)

    /**
     * Updated only when a non-null client arrives, so after a disconnect these still describe the
     * most recent connection while the properties above go null or false.
     */
    val lastConnectionDescription = SimpleStringProperty(lwRepository.client?.connectionDescription)
    val lastConnectionType = SimpleObjectProperty(lwRepository.client?.connectionType)

    /**
     * Bound to the firmware utility, so they follow its progress and error state and cannot be set
     * directly while bound.
     */
    val fwUpdateProgress = SimpleDoubleProperty().apply { bind(fwUtil.dfuSeProgress) }
    val fwUpdateError = SimpleBooleanProperty().apply { bind(fwUtil.dfuSeError) }

    /**
     * Coroutines launched here resume on the JavaFX application thread, so the progress updates
     * below reach bound UI controls on that thread.
     */
    private val scope = CoroutineScope(Dispatchers.JavaFx)

    init {
        lwRepository.clientObservers.add { newValue ->
            connected.set(newValue != null)
            connectionDescription.set(newValue?.connectionDescription)
            connectionType.set(newValue?.connectionType)
            if (newValue != null) {
                lastConnectionDescription.set(newValue.connectionDescription)
                lastConnectionType.set(newValue.connectionType)
            }
        }
    }

    fun connectTcp(address: String) = lwRepository.connectTcp(address)
    fun connectSerial(portName: String) = lwRepository.connectSerial(portName)
    fun disconnect() = lwRepository.disconnect()
    fun fetchToolIdent() = lwRepository.fetchToolIdent()

    fun readGlobalSettings() = lwRepository.readGlobalSettings()
    /**
     * Returns the launched Job at once; the caller follows the outcome through the progress
     * property.
     */
    fun writeGlobalSettings(progress: ObjectProperty<SettingsWriteProgress>) = scope.launch {
        try {
            val settings = settingsRepository.currentSettings

            val targetSettings = settings.toGetCellClutchSettingsReply()
            // The off timeout is held in minutes but sent in seconds, e.g. 5 minutes becomes 300.
            // toUShort keeps only the low 16 bits, so anything above 65535 seconds wraps.
            val targetSysSettings = GetSysSettingsReply(
                settings.advancedSettings.toolOffTimeOut.toDuration(DurationUnit.MINUTES).inWholeSeconds.toInt().toUShort(),
                null
            )

            val settingsOnTool = lwRepository.getSettings()
            val sysSettingsOnTool = lwRepository.getSystemSettings()

            progress.set(SettingsWriteProgress.SETTINGS_READ)

            // When the tool already holds the target values, nothing is sent. Progress still steps
            // through SEND and SET, so listeners see the same sequence as after a real write.
            if (settingsOnTool == targetSettings && sysSettingsOnTool == targetSysSettings) {
                progress.set(SettingsWriteProgress.SETTINGS_SEND)
                progress.set(SettingsWriteProgress.SETTINGS_SET)
            } else {
                lwRepository.writeGlobalSettings(
                    productInformation = settings.productInformation,
                    generalSettings = settings.generalSettings,
                    advancedSettings = settings.advancedSettings,
                    serviceSettings = settings.serviceSettings
                )

                progress.set(SettingsWriteProgress.SETTINGS_SEND)

                var verifyRetries = 0
                while (true) {
                    // The counter is compared before it is incremented, so the first pass compares
                    // 0 and the eleventh pass compares 10 and is the last. That gives at most 11
                    // polls, each preceded by a 500 ms delay.
                    val maxRetryCountReached = verifyRetries++ == VERIFY_SETTINGS_MAX_RETRIES
                    delay(GET_SETTINGS_DELAY)
                    val settingsOnTool = lwRepository.getSettings()
                    val sysOnTool = lwRepository.getSystemSettings()
                    val settingsSet =
                        settingsOnTool == targetSettings && sysOnTool == targetSysSettings
                    if (settingsSet) {
                        progress.set(SettingsWriteProgress.SETTINGS_SET)
                    }
                    if (maxRetryCountReached) {
                        progress.set(SettingsWriteProgress.ERROR)
                    }
                    if (settingsSet || maxRetryCountReached) {
                        break
                    }
                }
            }
            // Ask the tool to send us its current settings again
            lwRepository.readGlobalSettings(emitEvent = false)
        } catch (e: Exception) {
            logger.warn("Failed to write global settings", e)
            progress.set(SettingsWriteProgress.ERROR)
        }
    }

    fun readApplication() = lwRepository.readApplication()
    fun writeApplication(progress: ObjectProperty<SettingsWriteProgress>) = scope.launch {
        try {
            val settings = settingsRepository.currentSettings
            // Phases are numbered 1 to 7 for the forward application and 8 to 14 for the reverse
            // one, in the order the reply constructor takes them. A different order or numbering
            // would make the comparison with the tool fail on every poll.
            val targetApp = GetCellClutchApplicationReply(
                settings.forwardApp.phase1.toLW(1u),
                settings.forwardApp.phase2.toLW(2u),
                settings.forwardApp.phase3.toLW(3u),
                settings.forwardApp.phase4.toLW(4u),
                settings.forwardApp.phase5.toLW(5u),
                settings.forwardApp.tighteningPhase.toLW(6u),
                settings.forwardApp.afterClutchPhase.toLW(7u),
                settings.reverseApp.phase1.toLW(8u),
                settings.reverseApp.phase2.toLW(9u),
                settings.reverseApp.phase3.toLW(10u),
                settings.reverseApp.phase4.toLW(11u),
                settings.reverseApp.phase5.toLW(12u),
                settings.reverseApp.tighteningPhase.toLW(13u),
                settings.reverseApp.afterClutchPhase.toLW(14u),
            )

            val appOnTool = lwRepository.getApplication()

            progress.set(SettingsWriteProgress.APP_READ)

            if (appOnTool == targetApp) {
                progress.set(SettingsWriteProgress.APP_SEND)
                progress.set(SettingsWriteProgress.APP_SET)
            } else {
                lwRepository.writeApplication(
                    forwardApp = settings.forwardApp,
                    reverseApp = settings.reverseApp
                )

                progress.set(SettingsWriteProgress.APP_SEND)

                var verifyRetries = 0
                while (true) {
                    delay(GET_SETTINGS_DELAY)
                    // The delay comes before the counter check here, unlike the settings loop, but
                    // the bound is the same: at most 11 polls.
                    val maxRetryCountReached = verifyRetries++ == VERIFY_SETTINGS_MAX_RETRIES
                    val appOnTool = lwRepository.getApplication()
                    val appSet = appOnTool == targetApp
                    if (appSet) {
                        progress.set(SettingsWriteProgress.APP_SET)
                    }
                    if (maxRetryCountReached) {
                        progress.set(SettingsWriteProgress.ERROR)
                    }
                    if (appSet || maxRetryCountReached) {
                        break
                    }
                }
            }
            // Ask the tool to send us its current settings again
            lwRepository.readApplication(emitEvent = false)
        } catch (e: Exception) {
            logger.warn("Failed to write application settings", e)
            progress.set(SettingsWriteProgress.ERROR)
        }
    }

    /**
     * Runs on the caller's thread rather than in the coroutine scope. Returns null, and writes no
     * file, when the repository yields no results. Otherwise it returns the results with the
     * cleared flag reported by the repository.
     */
    fun downloadResult(
        file: File,
        format: ResultExportFormat,
        erase: Boolean,
        metadata: ResultMetadata
    ): Pair<List<TighteningResult>, Boolean>? {
        val (results, wasCleared) = lwRepository.getResults(erase)
            ?: return null
        // XLSX is the only format that also receives the metadata; TSV and CSV are written from
        // the results alone.
        when (format) {
            ResultExportFormat.TSV -> resultExporter.tsv(file, results)
            ResultExportFormat.CSV -> resultExporter.csv(file, results)
            ResultExportFormat.XLSX -> resultExporter.xlsx(file, results, metadata)
        }
        return results to wasCleared
    }

    fun updateFirmware() = fwUtil.updateFirmware()

    companion object {
        // With these values, verification gives up after about 5.5 seconds of delays, plus the
        // time each read from the tool takes.
        private const val VERIFY_SETTINGS_MAX_RETRIES = 10
        private const val GET_SETTINGS_DELAY = 500L
    }
}
