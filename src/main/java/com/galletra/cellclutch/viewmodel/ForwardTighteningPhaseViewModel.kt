/*
 * Binds the forward application's tightening phase to the tightening phase view model and fills it
 * from the repository's current settings as soon as it is constructed.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.TighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply

class ForwardTighteningPhaseViewModel(
    settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository
) : TighteningPhaseViewModel(settingsRepository, lwRepository) {
    /**
     * Values are loaded first and the dirty state is cleared second, so any change tracking
     * triggered by the initial load is discarded and the view model starts unmodified.
     */
    init {
        updateValues(settingsRepository.currentSettings)
        resetDirty()
    }

    override fun selectPhase(settings: ToolSettings): TighteningPhase =
        settings.forwardApp.tighteningPhase

    override fun selectPhase(reply: GetCellClutchApplicationReply?): CellClutchApplicationPhase? =
        reply?.forwardTighteningPhase

}
