/*
 * Adapts the shared tightening-phase view model to the reverse application. Both selectPhase
 * overrides point the base class at the reverse tightening phase, whether it comes from stored
 * settings or from a device reply, and an extra active flag travels with it. Changing active saves
 * it through the settings repository and raises activeDirty, which resetDirty clears together with
 * the base flags.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.TighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import javafx.beans.property.SimpleBooleanProperty

class ReverseTighteningPhaseViewModel(
		settingsRepository: ToolSettingsRepository,
		lwRepository: LiveWireRepository
) : TighteningPhaseViewModel(settingsRepository, lwRepository) {
	val activeDirty = SimpleBooleanProperty()
	val active = SimpleBooleanProperty().apply {
		onChange { newValue ->
			settingsRepository.save { selectPhase(it).active = newValue }
			activeDirty.value = true
		}
	}


	/**
	 * Dirty flags are reset after loading, so the view starts clean even if loading raised
	 * activeDirty.
	 */
	init {
		updateValues(settingsRepository.currentSettings)
		resetDirty()
	}

	override fun selectPhase(settings: ToolSettings): TighteningPhase = settings.reverseApp.tighteningPhase
	override fun selectPhase(reply: GetCellClutchApplicationReply?): CellClutchApplicationPhase? = reply?.reverseTighteningPhase

	override fun updateValues(settings: ToolSettings) {
		super.updateValues(settings)
		active.setOnChange(selectPhase(settings).active)
	}

	override fun updateValues(reply: GetCellClutchApplicationReply?) {
		super.updateValues(reply)
		selectPhase(reply)?.let {
			active.setOnChange(it.active)
		}
	}

	override fun resetDirty() {
		super.resetDirty()
		activeDirty.value = false
	}
}
