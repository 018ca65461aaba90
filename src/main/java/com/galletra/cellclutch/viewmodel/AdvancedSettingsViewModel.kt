/*
 * Exposes a tool's advanced settings (batching, restart delay, double hit, tool-off timeout) as
 * JavaFX properties. Values come from the locally saved ToolSettings and from replies read from
 * the tool, each routed to an overload of updateValues registered as an observer in init. Each
 * editable property's change handler saves the new value through settingsRepository and raises a
 * dirty flag shared by related properties. After reply values are applied, resetDirty clears all
 * four flags.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import com.galletra.lwcomm.msg.GetSysSettingsReply
import com.galletra.lwcomm.msg.GetToolIdentReply

import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleIntegerProperty

import kotlin.time.Duration.Companion.seconds

class AdvancedSettingsViewModel(
	settingsRepository: ToolSettingsRepository,
	lwRepository: LiveWireRepository
) {
	/**
	 * Upper bounds passed to intoRange; the tool-off timeout is counted in minutes.
	 */
	companion object {
		private const val BATCH_TIMEOUT_MAX: Int = 32_000
		private const val DURATION_MAX: Int = 32_000
		private const val TOOL_OFF_TIMEOUT_MAX: Int = 999
	}

	/**
	 * One flag per group: the batch flag covers batchActive, batchCount and batchTimeout, and the
	 * double-hit flag covers doubleHitActive and doubleHit.
	 */
	val batchDirty: SimpleBooleanProperty = SimpleBooleanProperty()
	val restartDelayDirty: SimpleBooleanProperty = SimpleBooleanProperty()
	val doubleHitDirty: SimpleBooleanProperty = SimpleBooleanProperty()
	val toolOffTimeoutDirty: SimpleBooleanProperty = SimpleBooleanProperty()

	val batchActive = SimpleBooleanProperty().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.batchActive = newValue }
		batchDirty.value = true
	}
	val batchCount = SimpleIntegerProperty().asObject().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.batchCount = newValue }
		batchDirty.value = true
	}
	val batchTimeout = SimpleIntegerProperty().asObject().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.batchTimeout = newValue }
		batchDirty.value = true
	}
	val restartDelay = SimpleIntegerProperty().asObject().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.restartDelay = newValue }
		restartDelayDirty.value = true
	}
	val doubleHitActive = SimpleBooleanProperty().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.doubleHitActive = newValue }
		doubleHitDirty.value = true
	}
	val doubleHit = SimpleIntegerProperty().asObject().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.doubleHit = newValue }
		doubleHitDirty.value = true
	}
	val toolOffTimeout = SimpleIntegerProperty().asObject().onChange { newValue ->
		settingsRepository.save { it.advancedSettings.toolOffTimeOut = newValue }
		toolOffTimeoutDirty.value = true
	}

	/**
	 * Taken from the tool identity reply, with 0 when the reply or a field is null; they are not
	 * saved and raise no flag.
	 */
	val minSpeed: SimpleIntegerProperty = SimpleIntegerProperty()
	val maxSpeed: SimpleIntegerProperty = SimpleIntegerProperty()

	/**
	 * Saved settings are loaded before the tool observers are registered, and resetDirty runs last
	 * so the initial load leaves every flag false.
	 */
	init {
		settingsRepository.currentSettingsObservers.add(::updateValues)
		updateValues(
			settingsRepository.currentSettings
		)

		lwRepository.getSettingsObservers.add(::updateValues)
		lwRepository.getSysSettingsObservers.add(::updateValues)
		lwRepository.toolIdentObservers.add { toolIdent: GetToolIdentReply? ->
			minSpeed.value = toolIdent?.toolSpeedMin?.toInt() ?: 0
			maxSpeed.value = toolIdent?.toolSpeedMax?.toInt() ?: 0
		}

		resetDirty()
	}

	/**
	 * Unlike the reply overloads, this does not call resetDirty, so flags raised by the change
	 * handlers stay set.
	 */
	private fun updateValues(settings: ToolSettings) {
		batchActive.setOnChange(settings.advancedSettings.batchActive)
		batchCount.setOnChange(settings.advancedSettings.batchCount)
		batchTimeout.setOnChange(settings.advancedSettings.batchTimeout.intoRange(0 to BATCH_TIMEOUT_MAX))
		restartDelay.setOnChange(settings.advancedSettings.restartDelay.intoRange(0 to DURATION_MAX))
		doubleHitActive.setOnChange(settings.advancedSettings.doubleHitActive)
		doubleHit.setOnChange(settings.advancedSettings.doubleHit.intoRange(0 to DURATION_MAX))
		toolOffTimeout.setOnChange(settings.advancedSettings.toolOffTimeOut.intoRange(1 to TOOL_OFF_TIMEOUT_MAX))
	}

	/**
	 * A null reply is ignored; a missing count, batch timeout or restart delay becomes 0.
	 */
	private fun updateValues(settingsReply: GetCellClutchSettingsReply?) {
		settingsReply?.let { settings ->
			batchCount.setOnChange(settings.batchCount?.toInt() ?: 0)
			// Batching is active only for a nonzero count, so batchCount must be set first; a
			// count of 5 gives true, 0 gives false.
			batchActive.setOnChange(this.batchCount.value != 0)

			batchTimeout.setOnChange(
				settings.batchTimeout?.toInt()?.intoRange(0 to BATCH_TIMEOUT_MAX)
					?: 0
			)
			this.restartDelay.setOnChange(
				settings.restartDelay?.toInt()?.intoRange(0 to DURATION_MAX)
					?: 0
			)
			doubleHit.setOnChange(
				settings.doubleHit?.toInt()?.intoRange(0 to DURATION_MAX)
			)

			// Same rule: a double hit of 0 turns the option off.
			doubleHitActive.setOnChange(doubleHit.value != 0)

			resetDirty()
		}
	}

	/**
	 * Whole-minute conversion truncates: 150 seconds becomes 2 minutes before intoRange is
	 * applied.
	 */
	private fun updateValues(settingsReply: GetSysSettingsReply?) {
		settingsReply?.let { settings ->
			// reply carries seconds, the setting is kept in minutes
			toolOffTimeout.setOnChange(
				settings.toolOffTimeout?.toInt()?.seconds?.inWholeMinutes?.toInt()
					?.intoRange(1 to TOOL_OFF_TIMEOUT_MAX)
			)

			resetDirty()
		}
	}

	private fun resetDirty() {
		batchDirty.value = false
		restartDelayDirty.value = false
		doubleHitDirty.value = false
		toolOffTimeoutDirty.value = false
	}
}
