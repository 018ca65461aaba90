/*
 * Binds the forward application's after-clutch phase to the shared non-tightening phase view
 * model, picking that phase both from locally held tool settings and from a settings reply read
 * back over LiveWire.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.NonTighteningPhase
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.CellClutchApplicationPhase
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply

class ForwardAfterClutchPhaseViewModel(
    settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository
) : NonTighteningPhaseViewModel(settingsRepository, lwRepository) {
    override fun ToolSettings.selectPhase(): NonTighteningPhase =
        forwardApp.afterClutchPhase

    /**
     * A null reply gives a null phase here instead of throwing.
     */
    override fun GetCellClutchApplicationReply?.selectPhase(): CellClutchApplicationPhase? =
        this?.forwardAfterClutchPhase

}
