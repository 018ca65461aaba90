package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.TighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import javafx.beans.property.ObjectProperty
import javafx.beans.property.Property
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty

/**
 * The settings for or readings from a tool tightening application phase are integer
 * values, and the tool only accepts limits within specific min/max ranges. Values received
 * are therefore clamped into the accepted range before they are used.
 */
abstract class TighteningPhaseViewModel(
    settingsRepository: ToolSettingsRepository,
    lwRepository: LiveWireRepository
) {

    /**
     * Subclasses choose which phase this model edits; the settings overload must never return
     * null, while the reply overload may.
     */
    abstract fun selectPhase(settings: ToolSettings): TighteningPhase
    abstract fun selectPhase(reply: GetCellClutchApplicationReply?): CellClutchApplicationPhase?

    /**
     * Updates persistent settings with the values set by the user. Any change to one of these
     * properties saves it to the settings and marks it as dirty.
     */
    val speedDirty = SimpleBooleanProperty()
    val rotationDirty = SimpleBooleanProperty()
    val angleLimitDirty = SimpleBooleanProperty()
    val durationLimitDirty = SimpleBooleanProperty()
    val limitTypeDirty = SimpleBooleanProperty()

    val speed = SimpleIntegerProperty().also {
        it.onChange { value ->
            settingsRepository.save {
                // Inside save, `it` is the block's argument, not the property, so the change is
                // written to the phase of the settings being saved.
                selectPhase(it).speed = value.toInt()
            }
            // The flag is raised after saving; in this class only a non-null reply phase clears
            // it.
            speedDirty.set(true)
        }
    }

    /**
     * Object view of [speed].
     */
    val speedObj = speed.asObject()

    val rotation: ObjectProperty<Rotation> = SimpleObjectProperty<Rotation>(Rotation.DEFAULT).also {
        it.onChange { value ->
            settingsRepository.save {
                selectPhase(it).rotation = value
            }
            rotationDirty.set(true)
        }
    }

    /**
     * Shutoff limits of the phase.
     */
    val angleLimit: Property<Int> = SimpleIntegerProperty().asObject().onChange { value ->
        settingsRepository.save {
            selectPhase(it).angleLimit = value
        }
        angleLimitDirty.set(true)
    }

    val durationLimit: Property<Int> = SimpleIntegerProperty().asObject().onChange { value ->
        settingsRepository.save {
            selectPhase(it).durationLimit = value
        }
        durationLimitDirty.set(true)
    }

    val limitType: ObjectProperty<PhaseCondition> = SimpleObjectProperty<PhaseCondition>(
        PhaseCondition.DEFAULT
    ).also {
        it.onChange { value ->
            settingsRepository.save {
                selectPhase(it).limitType = value
            }
            limitTypeDirty.set(true)
        }
    }

    /**
     * Observers are added after every property initializer has run, so updateValues never sees an
     * uninitialized property.
     */
    init {
        settingsRepository.currentSettingsObservers.add { settings ->
            updateValues(settings)
        }

        lwRepository.getApplicationObservers.add { reply ->
            updateValues(reply)
        }
    }

    /**
     * Update properties that are read from the current settings. Each
     * property is set with [setOnChange].
     */
    protected open fun updateValues(settings: ToolSettings) {
        val phase = selectPhase(settings)
        // Speed bounds are 0 to 32767, the same bounds the reply path applies to its speed
        // magnitude.
        speed.setOnChange(phase.speed.intoRange(0 to Short.MAX_VALUE.toInt()))
        rotation.setOnChange(phase.rotation)
        limitType.setOnChange(phase.limitType)

        // Angle bounds are ANGLE_MIN to 0xFFFF, i.e. 30 to 65535.
        angleLimit.setOnChange(
            phase.angleLimit.intoRange(
                ANGLE_MIN to UShort.MAX_VALUE.toInt()
            )
        )
        durationLimit.setOnChange(
            phase.durationLimit.intoRange(
                DURATION_MIN to DURATION_MAX
            )
        )
    }

    /**
     * Update properties that are read from the controller reply data.
     */
    protected open fun updateValues(reply: GetCellClutchApplicationReply?) {
        // A null reply or phase skips every update, including resetDirty, so the dirty flags keep
        // their state.
        selectPhase(reply)?.apply {
            // Qualified because inside apply, plain `speed` is the reply phase's speed; e.g. -1200
            // gives 1200 here and REV below.
            this@TighteningPhaseViewModel.speed.setOnChange(this.speed?.let {
                // The reply speed is signed; only its magnitude is used here.
                Math.abs(it.toInt()).intoRange(0 to Short.MAX_VALUE.toInt())
            })

            // A negative speed means reverse rotation; a missing speed counts as forward.
            rotation.setOnChange(
                if ((speed?.toInt() ?: 0) < 0) Rotation.REV else Rotation.FWD
            )
            limitType.setOnChange(with(PhaseCondition) { condition.fromLW() })
            // A missing angle or duration sets 0 without the bounds being applied.
            angleLimit.setOnChange(
                angle?.toInt()?.intoRange(
                    ANGLE_MIN to UShort.MAX_VALUE.toInt()
                ) ?: 0
            )
            durationLimit.setOnChange(
                duration?.toInt()?.intoRange(
                    DURATION_MIN to DURATION_MAX
                ) ?: 0
            )
            // Fresh values have now been read from the tool. We will no longer have dirty data.
            resetDirty()
        }
    }

    /**
     * Generic method for resetting dirty properties to false.
     */
    protected open fun resetDirty() {
        speedDirty.set(false)
        rotationDirty.set(false)
        limitTypeDirty.set(false)
        durationLimitDirty.set(false)
        angleLimitDirty.set(false)
    }

    /**
     * These bounds are shared by the settings and reply paths so both produce the same range.
     */
    companion object {
        private const val ANGLE_MIN = 30
        private const val DURATION_MIN = 50
        private const val DURATION_MAX = 32000
    }
}
