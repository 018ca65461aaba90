/*
 * Mirrors one non-tightening phase of the tool settings as JavaFX properties for editing in the
 * UI. Each property's change handler writes the new value into the phase that the subclass picks
 * with `selectPhase`, saves it through the settings repository and raises that property's dirty
 * flag. Values arrive from two sources: saved tool settings and LiveWire application replies. Only
 * a non-null reply clears all dirty flags, because the displayed values then match what the device
 * reported.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.NonTighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import javafx.beans.property.ObjectProperty
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty

sealed class NonTighteningPhaseViewModel(
    settingsRepository: ToolSettingsRepository,
    lwRepository: LiveWireRepository
) {

    /**
     * Each flag turns true when its property changes and is cleared by `resetDirty`.
     */
    val activeDirty = SimpleBooleanProperty()
    val rotationDirty = SimpleBooleanProperty()
    val speedDirty = SimpleBooleanProperty()
    val conditionDirty = SimpleBooleanProperty()
    val angleDirty = SimpleBooleanProperty()
    val durationDirty = SimpleBooleanProperty()

    val active = SimpleBooleanProperty().apply {
        onChange { newValue ->
            settingsRepository.save {
                it.selectPhase().active = newValue
            }
            activeDirty.set(true)
        }
    }

    val rotation: ObjectProperty<Rotation> = SimpleObjectProperty(Rotation.DEFAULT).apply {
        onChange { newValue ->
            settingsRepository.save {
                it.selectPhase().rotation = newValue
            }
            rotationDirty.set(true)
        }
    }

    val speed = SimpleIntegerProperty().apply {
        onChange { newValue ->
            settingsRepository.save {
                it.selectPhase().speed = newValue as Int
            }
            speedDirty.set(true)
        }
    }
    /**
     * Boxed view of `speed` for consumers that need an `ObjectProperty<Int>`; JavaFX keeps it
     * bidirectionally bound to `speed`.
     */
    val speedObj: ObjectProperty<Int> = speed.asObject()

    val condition: ObjectProperty<PhaseCondition> = SimpleObjectProperty(PhaseCondition.DEFAULT).apply {
        onChange { newValue ->
            settingsRepository.save {
                it.selectPhase().condition = newValue
            }
            conditionDirty.set(true)
        }
    }

    val angle = SimpleIntegerProperty().asObject().onChange { newValue ->
        settingsRepository.save {
            it.selectPhase().angle = newValue
        }
        angleDirty.set(true)
    }

    val duration = SimpleIntegerProperty().asObject().onChange { newValue ->
        settingsRepository.save {
            it.selectPhase().duration = newValue
        }
        durationDirty.set(true)
    }

    /**
     * The settings observer is registered before the first load, so later settings changes keep
     * refreshing the properties.
     */
    init {
        settingsRepository.currentSettingsObservers.add(::updateValues)
        updateValues(settingsRepository.currentSettings)
        lwRepository.getApplicationObservers.add(::updateValues)
        // Clears any flags raised while the initial settings were applied, so a freshly built view
        // model shows no pending edits.
        resetDirty()
    }

    /**
     * Subclasses decide which phase of the settings this instance edits.
     */
    abstract fun ToolSettings.selectPhase(): NonTighteningPhase
    /**
     * The receiver is nullable; returning null makes `updateValues(reply)` ignore the reply
     * entirely.
     */
    abstract fun GetCellClutchApplicationReply?.selectPhase(): CellClutchApplicationPhase?

    private fun updateValues(settings: ToolSettings) {
        settings.selectPhase().let { phase ->
            active setOnChange phase.active
            rotation setOnChange phase.rotation
            // Speed is bounded to 0..32767 (`Short.MAX_VALUE`), and angle to `ANGLE_MIN`..65535
            // (`UShort.MAX_VALUE`).
            speed setOnChange phase.speed.intoRange(0 to Short.MAX_VALUE.toInt())
            condition setOnChange phase.condition
            angle setOnChange phase.angle.intoRange(ANGLE_MIN to UShort.MAX_VALUE.toInt())
            duration setOnChange phase.duration.intoRange(DURATION_MIN to DURATION_MAX)
        }
    }

    private fun updateValues(reply: GetCellClutchApplicationReply?) {
        reply.selectPhase().also {
            if (it != null) {
                active setOnChange it.active
                // The sign of the reported speed encodes the rotation direction
                rotation setOnChange if ((it.speed?.toInt() ?: 0) < 0) Rotation.REV else Rotation.FWD
                // Example: a reported speed of -300 gives rotation REV and speed 300; a missing
                // speed gives FWD and 0.
                speed setOnChange kotlin.math.abs(it.speed?.toInt() ?: 0).intoRange(0 to Short.MAX_VALUE.toInt())
                // `fromLW` on the `PhaseCondition` companion converts the reply's condition into
                // the model enum.
                condition setOnChange with(PhaseCondition) { it.condition.fromLW() }
                // A missing angle or duration becomes 0 and is not passed through `intoRange`.
                angle setOnChange (it.angle?.toInt()?.intoRange(ANGLE_MIN to UShort.MAX_VALUE.toInt()) ?: 0)
                duration setOnChange (it.duration?.toInt()?.intoRange(DURATION_MIN to DURATION_MAX) ?: 0)
                // Flags are cleared last, after every property has been updated from the reply.
                resetDirty()
            }
        }
    }

    private fun resetDirty() {
        activeDirty.set(false)
        rotationDirty.set(false)
        speedDirty.set(false)
        conditionDirty.set(false)
        angleDirty.set(false)
        durationDirty.set(false)
    }

    /**
     * Lower bounds for angle and duration, and the upper bound for duration, used with
     * `intoRange`.
     */
    companion object {
        private const val ANGLE_MIN = 30
        private const val DURATION_MIN = 50
        private const val DURATION_MAX = 32000
    }

}
