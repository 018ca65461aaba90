/*
 * Collects the tool menu's user actions: each one shows a dialog and then chains asynchronous
 * view-model calls through completion callbacks. Connecting runs in order: connect, fetch the tool
 * identity, then read settings only if the dialog asked for it and the gear translation is
 * positive. Speed limits and warning bindings are built once at construction from the advanced,
 * catalog, product and application-settings view models, and the UI binds to them. A result
 * download runs on a background thread with the main pane disabled, and the chosen directory is
 * stored in the config for next time.
 */
package com.galletra.cellclutch.view.util

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.ResultMetadata
import com.galletra.cellclutch.util.invokeOnSuccessfulCompletion
import com.galletra.cellclutch.view.BluetoothSettingsDialog
import com.galletra.cellclutch.view.FirmwareUpdateDialog
import com.galletra.cellclutch.view.ResultDownloadDialog
import com.galletra.cellclutch.view.ResultReviewDialog
import com.galletra.cellclutch.view.SerialPortDialog
import com.galletra.cellclutch.view.SettingsWriteDialog
import com.galletra.cellclutch.view.TcpDialog
import com.galletra.cellclutch.view.WifiSettingsDialog
import com.galletra.cellclutch.viewmodel.AdvancedSettingsViewModel
import com.galletra.cellclutch.viewmodel.CatalogInformationViewModel
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.MainPaneViewModel
import com.galletra.cellclutch.viewmodel.ProductInformationViewModel
import com.galletra.cellclutch.viewmodel.ReverseApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.SettingsWriteProgress
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.cellclutch.viewmodel.WifiSettingsViewModel
import com.galletra.lwcomm.conn.ConnectionType
import com.uchuhimo.konf.Config
import java.io.File
import java.text.MessageFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javafx.application.Platform
import javafx.beans.binding.BooleanBinding
import javafx.beans.binding.Bindings
import javafx.beans.binding.NumberBinding
import javafx.beans.property.SimpleObjectProperty
import javafx.scene.control.ButtonType
import javafx.stage.FileChooser
import javafx.stage.Window
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch

/**
 * The forward and reverse application view models are constructor parameters only, used just to
 * build speedWarning in init.
 */
class ToolActions(
    private val bundle: MessageBundle,
    private val conf: Config,

    private val toolMenuViewModel: ToolMenuViewModel,
    private val wifiSettingsViewModel: WifiSettingsViewModel,
    private val advancedSettingsViewModel: AdvancedSettingsViewModel,
    private val productInformationViewModel: ProductInformationViewModel,
    private val catalogInformationViewModel: CatalogInformationViewModel,
    private val mainPaneViewModel: MainPaneViewModel,

    forwardApplicationSettingsViewModel: ForwardApplicationSettingsViewModel,
    reverseApplicationSettingsViewModel: ReverseApplicationSettingsViewModel,
) {
    /**
     * Effective speed limits. For example, an advanced minSpeed of 0 with a catalog calcSpeedMin
     * of 200 gives 200, while an advanced minSpeed of 350 gives 350.
     */
    val minSpeed: NumberBinding
    val maxSpeed: NumberBinding
    /**
     * True only while connected and the gear translation is exactly 0.0.
     */
    val gearTranslationWarning: BooleanBinding
    /**
     * ORs one check per phase across fourteen (active, speed) pairs. A phase flags when it is
     * active and its speed is below minSpeed, or when maxSpeed is positive and the speed is above
     * it, so a maxSpeed of 0 means no upper limit. The forward tightening phase is always counted
     * as active through a constant true binding. Example: min 200, max 0, speed 150 gives true,
     * while speed 5000 gives false.
     */
    val speedWarning: BooleanBinding

    /**
     * minSpeed and maxSpeed must be assigned before speedWarning, because reduce runs the mapping
     * lambdas, which read them, immediately.
     */
    init {
        // advanced setting if set (> 0), otherwise the catalog value
        minSpeed = Bindings.`when`(advancedSettingsViewModel.minSpeed.greaterThan(0))
            .then(advancedSettingsViewModel.minSpeed)
            .otherwise(catalogInformationViewModel.calcSpeedMin)
        maxSpeed = Bindings.`when`(advancedSettingsViewModel.maxSpeed.greaterThan(0))
            .then(advancedSettingsViewModel.maxSpeed)
            .otherwise(catalogInformationViewModel.calcSpeedMax)
        gearTranslationWarning =
            productInformationViewModel.gearTranslation.isEqualTo(0.0).and(toolMenuViewModel.connected)
        // true if any active phase has a speed outside the allowed range
        speedWarning = sequenceOf(
            forwardApplicationSettingsViewModel.phase1,
            forwardApplicationSettingsViewModel.phase2,
            forwardApplicationSettingsViewModel.phase3,
            forwardApplicationSettingsViewModel.phase4,
            forwardApplicationSettingsViewModel.phase5,
            forwardApplicationSettingsViewModel.afterClutchPhase
        )
            .plus(sequenceOf(
                reverseApplicationSettingsViewModel.phase1,
                reverseApplicationSettingsViewModel.phase2,
                reverseApplicationSettingsViewModel.phase3,
                reverseApplicationSettingsViewModel.phase4,
                reverseApplicationSettingsViewModel.phase5,
                reverseApplicationSettingsViewModel.afterClutchPhase
            ))
            .map { Pair(it.active, it.speed) }
            .plus(Pair(Bindings.createBooleanBinding({ true }), forwardApplicationSettingsViewModel.tighteningPhase.speed))
            .plus(Pair(reverseApplicationSettingsViewModel.tighteningPhase.active, reverseApplicationSettingsViewModel.tighteningPhase.speed))
            .map { it.first.and(minSpeed.greaterThan(it.second).or(maxSpeed.greaterThan(0).and(maxSpeed.lessThan(it.second)))) }
            .reduce { a, b -> a.or(b) }
    }

    /**
     * Coroutines launched here run on the JavaFX application thread.
     */
    private val scope = CoroutineScope(Dispatchers.JavaFx)

    /**
     * The dialog yields an address and a flag for whether to read settings. invokeOnCompletion on
     * the identity fetch runs whether or not the fetch succeeded.
     */
    fun connectTcp() {
        TcpDialog(bundle, conf)
            .showAndWaitEx()
            .ifPresent { (address, settings) ->
                toolMenuViewModel.connectTcp(address).invokeOnSuccessfulCompletion {
                    toolMenuViewModel.fetchToolIdent().invokeOnCompletion {
                        if (settings)
                            // Settings are read only when the gear translation is known and
                            // positive. Null or 0.0 skips the read, which is the case
                            // gearTranslationWarning reports.
                            productInformationViewModel.gearTranslation.value.let { gearTranslation ->
                                if (gearTranslation != null && gearTranslation > 0)
                                    readSettings()
                            }
                    }
                }
            }
    }

    /**
     * Same chain as connectTcp, but it connects by the selected port's system port name.
     */
    fun connectSerial() {
        SerialPortDialog(bundle, conf)
            .showAndWaitEx()
            .ifPresent { (port, settings) ->
                toolMenuViewModel.connectSerial(port.systemPortName).invokeOnSuccessfulCompletion {
                    toolMenuViewModel.fetchToolIdent().invokeOnCompletion {
                        if (settings)
                            productInformationViewModel.gearTranslation.value.let { gearTranslation ->
                                if (gearTranslation != null && gearTranslation > 0)
                                    readSettings()
                            }
                    }
                }
            }
    }

    /**
     * The last description and type are read before disconnecting. After disconnecting, the code
     * reconnects the same way and fetches the identity, but does not read settings.
     */
    fun reconnect() {
        val connectionDescription = toolMenuViewModel.lastConnectionDescription.value
        val connectionType = toolMenuViewModel.lastConnectionType.value
        toolMenuViewModel.disconnect().invokeOnSuccessfulCompletion {
            when (connectionType) {
                ConnectionType.TCP -> toolMenuViewModel.connectTcp(connectionDescription)
                // Any other or null type gives null, so the safe call ends the chain after the
                // disconnect.
                ConnectionType.SERIAL -> toolMenuViewModel.connectSerial(connectionDescription)
                else -> null
            }?.invokeOnSuccessfulCompletion {
                toolMenuViewModel.fetchToolIdent()
            }
        }
    }

    /**
     * Both reads are started back to back, without waiting for the first to finish.
     */
    fun readSettings() {
        toolMenuViewModel.readGlobalSettings()
        toolMenuViewModel.readApplication()
    }

    /**
     * The global and application writes report into one shared progress property, which the dialog
     * observes.
     */
    fun writeSettings() {
        val progressProperty = SimpleObjectProperty<SettingsWriteProgress>()

        // The application write starts only after the global write has completed and left the
        // progress at something other than ERROR.
        toolMenuViewModel.writeGlobalSettings(progressProperty).invokeOnCompletion {
            if (progressProperty.value != SettingsWriteProgress.ERROR)
                toolMenuViewModel.writeApplication(progressProperty)
        }

        // Shown right after the writes are started, so it tracks progress while they run.
        // showAndWait blocks until the user closes it.
        SettingsWriteDialog(bundle, progressProperty).showAndWait()
    }

    /**
     * The dialog yields a pair: the export format, whose extension and name drive the file
     * chooser, and a second value passed straight on to downloadResult.
     */
    fun downloadResults(owner: Window?) {
        ResultDownloadDialog(bundle)
            .showAndWaitEx()
            .ifPresent {
                val chooser = FileChooser()
                // Fills the pattern's placeholders with the model, the serial number and the
                // current local time, then appends the format's extension.
                chooser.initialFileName = MessageFormat.format(
                    RESULT_FILENAME_PATTERN + "." + it.first.extension,
                    productInformationViewModel.model.value,
                    productInformationViewModel.serialNumber.value,
                    resultFileDateTimeFormatter.format(LocalDateTime.now())
                )
                // The remembered directory is used only if it still exists and is a directory.
                // Otherwise the chooser keeps its default.
                conf.get(LastValuesSpec.resultDownloadDir)?.let {
                    File(it)
                        .takeIf { it.exists() && it.isDirectory }
                        ?.let { chooser.initialDirectory = it }
                }
                chooser.extensionFilters.add(
                    FileChooser.ExtensionFilter(
                        bundle.getMessage("label.ResultExportFormat." + it.first),
                        "*." + it.first.extension
                    )
                )

                // Null when the user cancels, in which case nothing happens.
                chooser.showSaveDialog(owner)?.let { f ->
                    scope.launch {
                        // The metadata is read from the properties on the JavaFX thread before the
                        // work moves to a background thread.
                        val metadata = ResultMetadata(
                            productInformationViewModel.guiVersion.value,
                            productInformationViewModel.model.value,
                            productInformationViewModel.serialNumber.value,
                            productInformationViewModel.version.value,
                            productInformationViewModel.customName.value,
                            productInformationViewModel.note.value
                        )

                        // A plain thread keeps the download off the JavaFX thread. The finally
                        // block re-enables the main pane even if the download throws.
                        thread {
                            try {
                                mainPaneViewModel.active.value = false

                                // A non-null result opens the review dialog. Platform.runLater is
                                // needed because dialogs must be created on the JavaFX thread.
                                toolMenuViewModel.downloadResult(f, it.first, it.second, metadata)?.let {
                                    Platform.runLater {
                                        ResultReviewDialog(bundle, it.first, it.second).show()
                                    }
                                }
                            } finally {
                                mainPaneViewModel.active.value = true
                            }
                        }
                    }

                    // The directory is saved as soon as the download is launched, not when it
                    // finishes.
                    f.parent?.let { conf[LastValuesSpec.resultDownloadDir] = it }
                }
            }
    }

    /**
     * Over a serial connection, the tool is disconnected first and the update starts once the
     * disconnect completes. Otherwise the update starts at once. The dialog opens immediately in
     * both cases.
     */
    fun updateFirmware() {
        if (toolMenuViewModel.connectionType.value == ConnectionType.SERIAL)
            toolMenuViewModel.disconnect().invokeOnCompletion {
                toolMenuViewModel.updateFirmware()
            }
        else toolMenuViewModel.updateFirmware()

        FirmwareUpdateDialog(bundle, toolMenuViewModel).showAndWait()
    }

    /**
     * Loads the current WLAN values before the dialog opens. They are written back only when the
     * user confirms with OK.
     */
    fun editWlanSettings() {
        wifiSettingsViewModel.readWlan()
        WifiSettingsDialog(bundle, conf, wifiSettingsViewModel, toolMenuViewModel)
            .showAndWait()
            .ifPresent { if (it == ButtonType.OK) wifiSettingsViewModel.writeWlan() }
    }

    /**
     * Also calls readWlan before showing its dialog. It pairs using the chosen device's address
     * and the dialog's second value.
     */
    fun editBluetoothSettings() {
        wifiSettingsViewModel.readWlan()
        BluetoothSettingsDialog(bundle, wifiSettingsViewModel, toolMenuViewModel)
            .showAndWaitEx()
            .ifPresent {
                wifiSettingsViewModel.pairBluetooth(it.first.address, it.second)
            }
    }

    companion object {
        /**
         * {0} is the model, {1} the serial number and {2} the formatted timestamp.
         */
        private const val RESULT_FILENAME_PATTERN = "Tightening-Results_{0}_{1}_{2}"

        /**
         * Uses hyphens and an underscore rather than colons, so the timestamp can go in a file
         * name.
         */
        private val resultFileDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss")
    }
}
