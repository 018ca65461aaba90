/*
 * Holds the properties behind the product-information view, fed by the saved settings repository
 * and the connected tool. Saved settings and tool settings replies fill the custom name and note.
 * Tool ident replies fill model, serial number, firmware version and gear translation, and compare
 * that firmware with the bundled one. Name and note edits are saved back and flagged dirty.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.FirmwareUtil
import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.util.read
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import com.galletra.lwcomm.msg.GetToolIdentReply
import io.github.g00fy2.versioncompare.Version
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty
import javafx.beans.property.SimpleStringProperty
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * The tool's identity (from its ident reply), this program's version and build time, and the
 * editable custom name and note.
 */
class ProductInformationViewModel(
    settingsRepository: ToolSettingsRepository,
    lwRepository: LiveWireRepository,
    private val fwUtil: FirmwareUtil,
    pkg: Package
) {
    val model = SimpleStringProperty("")
    val serialNumber = SimpleStringProperty("")
    val version = SimpleStringProperty("")
    val gearTranslation = SimpleObjectProperty<Double?>()
    val fwTooOld = SimpleBooleanProperty()
    val fwTooNew = SimpleBooleanProperty()

    val guiVersion = SimpleStringProperty(pkg.implementationVersion)

    /**
     * From the jar manifest's Build-Timestamp; outside a jar the start time stands in.
     */
    val buildTime: ZonedDateTime = (read("Build-Timestamp")?.let { Instant.parse(it) } ?: Instant.now())
        .atZone(ZoneId.systemDefault())

    /**
     * Set by any change to customName or note; cleared at startup and whenever a tool settings
     * reply is applied.
     */
    val customNameDirty = SimpleBooleanProperty()
    val noteDirty = SimpleBooleanProperty()

    /**
     * Each change is saved into the repository's settings and raises customNameDirty; note below
     * does the same with noteDirty.
     */
    val customName = SimpleStringProperty("").onChange { newValue ->
        settingsRepository.save { it.productInformation.customName = newValue }
        customNameDirty.set(true)
    }
    val note = SimpleStringProperty("").onChange { newValue ->
        settingsRepository.save { it.productInformation.note = newValue }
        noteDirty.set(true)
    }

    init {
        settingsRepository.currentSettingsObservers.add { updateValues(it) }
        updateValues(settingsRepository.currentSettings)
        lwRepository.getSettingsObservers.add { updateValues(it) }
        lwRepository.toolIdentObservers.add { updateValues(it) }
        // Runs last so both flags start false, even if the initial assignments passed through the
        // change listeners.
        resetDirty()
    }

    private fun updateValues(settings: ToolSettings) {
        customName setOnChange settings.productInformation.customName
        note setOnChange settings.productInformation.note
    }

    /**
     * A null reply is ignored; otherwise the tool's name and note replace the local ones and the
     * flags are cleared, since the values now come from the tool.
     */
    private fun updateValues(reply: GetCellClutchSettingsReply?) {
        reply?.let {
            customName setOnChange it.customName
            note setOnChange it.note
            resetDirty()
        }
    }

    /**
     * A null reply (disconnected) clears the tool's side.
     */
    private fun updateValues(toolIdent: GetToolIdentReply?) {
        model.set(toolIdent?.toolModel ?: "")
        serialNumber.set(toolIdent?.serialNumber ?: "")
        version.set(toolIdent?.swVersion ?: "")
        gearTranslation.set(toolIdent?.gearTranslation)
        // Both flags need both versions, and with either missing they stay false. Example: tool
        // 1.2.0 against bundled 1.3.0 gives fwTooOld true and fwTooNew false, while equal versions
        // leave both false.
        val toolFw = toolIdent?.swVersion?.let { Version(it) }
        val bundledFw = fwUtil.bundledFirmwareSemver
        logger.debug { "Tool firmware $toolFw, bundled firmware $bundledFw" }
        fwTooOld.set(toolFw != null && bundledFw != null && toolFw.isLowerThan(bundledFw))
        fwTooNew.set(toolFw != null && bundledFw != null && toolFw.isHigherThan(bundledFw))
    }

    private fun resetDirty() {
        customNameDirty.set(false)
        noteDirty.set(false)
    }
}
