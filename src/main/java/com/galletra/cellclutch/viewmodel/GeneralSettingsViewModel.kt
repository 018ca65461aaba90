/*
 * Holds the general tool settings as JavaFX properties for the settings view and keeps them in
 * step with two sources: the settings repository and settings replies read from the device. Each
 * setting property has a listener that writes the new value into the repository through save and
 * then raises that setting's dirty flag. Stored settings and device replies both flow back in
 * through the two updateValues overloads, which push values into the properties with setOnChange.
 * Only a device reply, or the end of construction, clears the dirty flags through resetDirty.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.model.enums.Brake
import com.galletra.cellclutch.model.enums.Buzzer
import com.galletra.cellclutch.model.enums.EnableRotation
import com.galletra.cellclutch.model.enums.OperationMode
import com.galletra.cellclutch.model.enums.SlowStart
import com.galletra.cellclutch.model.enums.StatusLight
import com.galletra.cellclutch.model.enums.WorkLight
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply

import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleObjectProperty

class GeneralSettingsViewModel(
    settingsRepository: ToolSettingsRepository,
    lwRepository: LiveWireRepository
) {

    /**
     * Per-setting dirty flags, one for each of the seven setting properties below; each is raised
     * by its own property's listener and lowered only by resetDirty.
     */
    val operationModeDirty = SimpleBooleanProperty()
    val workLightDirty = SimpleBooleanProperty()
    val buzzerDirty = SimpleBooleanProperty()
    val brakeDirty = SimpleBooleanProperty()
    val slowStartDirty = SimpleBooleanProperty()
    val statusLightDirty = SimpleBooleanProperty()
    val enableRotationDirty = SimpleBooleanProperty()
    val revOkNokIndicationDirty = SimpleBooleanProperty()
    /**
     * True exactly when the last operation mode saved through the operationMode listener is
     * CONTROLLED; no other code here writes it.
     */
    val controllerMode: SimpleBooleanProperty = SimpleBooleanProperty()

    val operationMode: Property<OperationMode?> =
        SimpleObjectProperty(OperationMode.DEFAULT).onChange { newValue ->
            settingsRepository.save {
                // The non-null assertion means a null written to the property throws here, inside
                // the save block, so the dirty flag below is not reached.
                it.generalSettings.operationMode = newValue!!
                // For example, selecting CONTROLLED sets controllerMode to true, and any later
                // change to another mode sets it back to false.
                if (it.generalSettings.operationMode == OperationMode.CONTROLLED)
                    controllerMode.set(true)
                else
                    controllerMode.set(false)
            }
            // Raised only after save has run, so a dirty flag always follows a value already
            // handed to the repository.
            operationModeDirty.set(true)
        }
    val workLight: Property<WorkLight?> = SimpleObjectProperty(WorkLight.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.workLight = newValue!! }
        workLightDirty.set(true)
    }
    val buzzer: Property<Buzzer?> = SimpleObjectProperty(Buzzer.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.buzzer = newValue!! }
        buzzerDirty.set(true)
    }
    val brake: Property<Brake?> = SimpleObjectProperty(Brake.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.brake = newValue!! }
        brakeDirty.set(true)
    }
    val slowStart: Property<SlowStart?> = SimpleObjectProperty(SlowStart.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.slowStart = newValue!! }
        slowStartDirty.set(true)
    }
    val statusLight: Property<StatusLight?> = SimpleObjectProperty(StatusLight.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.statusLight = newValue!! }
        statusLightDirty.set(true)
    }
    val enableRotation: Property<EnableRotation?> = SimpleObjectProperty(EnableRotation.DEFAULT).onChange { newValue ->
        settingsRepository.save { it.generalSettings.enableRotation = newValue!! }
        enableRotationDirty.set(true)
    }

    /**
     * The order matters: register for repository changes, load the current stored settings,
     * register for device replies, and only then clear the dirty flags, so loading the initial
     * values never leaves a setting marked dirty.
     */
    init {
        settingsRepository.currentSettingsObservers.add { updateValues(it) }
        updateValues(settingsRepository.currentSettings)
        lwRepository.getSettingsObservers.add { updateValues(it) }
        resetDirty()
    }

    /**
     * Copies stored settings into the properties. Unlike the reply overload, it does not call
     * resetDirty, so edits made in the view stay marked dirty after the repository reports a
     * change.
     */
    private fun updateValues(settings: ToolSettings) {
        operationMode setOnChange settings.generalSettings.operationMode
        workLight setOnChange settings.generalSettings.workLight
        buzzer setOnChange settings.generalSettings.buzzer
        brake setOnChange settings.generalSettings.brake
        slowStart setOnChange settings.generalSettings.slowStart
        statusLight setOnChange settings.generalSettings.statusLight
        enableRotation setOnChange settings.generalSettings.enableRotation
    }

    /**
     * A null reply is ignored. Otherwise each reply field is converted to its setting enum and
     * pushed into the matching property.
     */
    private fun updateValues(reply: GetCellClutchSettingsReply?) {
        reply?.let {
            operationMode setOnChange with(OperationMode) { it.operationMode.fromLW() }
            workLight setOnChange with(WorkLight) { it.workLight.fromLW() }
            buzzer setOnChange with(Buzzer) { it.buzzer.buzzerFromLW() }
            brake setOnChange with(Brake) { it.brake.brakeFromLW() }
            slowStart setOnChange SlowStart.fromLW(it.slowStart)
            statusLight setOnChange StatusLight.fromLW(it.statusLight)
            enableRotation setOnChange with(EnableRotation) { it.enableRotation.fromLW() }
            // Cleared after all seven values are applied, since the properties now match what the
            // device reported.
            resetDirty()
        }
    }

    private fun resetDirty() {
        operationModeDirty.set(false)
        workLightDirty.set(false)
        buzzerDirty.set(false)
        brakeDirty.set(false)
        slowStartDirty.set(false)
        statusLightDirty.set(false)
        enableRotationDirty.set(false)
    }
}
