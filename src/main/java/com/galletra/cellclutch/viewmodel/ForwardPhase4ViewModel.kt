/*
 * Points the shared non-tightening phase view model at phase 4 of the forward application.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.NonTighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply

class ForwardPhase4ViewModel(
    settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository
) : NonTighteningPhaseViewModel(settingsRepository, lwRepository) {
    /**
     * Local settings supply the phase here, while the override below takes phase 4 from a device
     * reply, returning null if that reply is null.
     */
    override fun ToolSettings.selectPhase(): NonTighteningPhase = forwardApp.phase4

    override fun GetCellClutchApplicationReply?.selectPhase(): CellClutchApplicationPhase? =
        this?.forwardPhase4

}
