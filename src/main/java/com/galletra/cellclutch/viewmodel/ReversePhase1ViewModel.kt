/*
 * Reverse phase 1: tells the shared non-tightening phase logic to use reverseApp.phase1 from saved
 * settings.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply

class ReversePhase1ViewModel(settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository)
  : NonTighteningPhaseViewModel(settingsRepository, lwRepository) {

  override fun ToolSettings.selectPhase() = reverseApp.phase1

  /**
   * Takes reversePhase1 from the tool's application reply, or null when there is no reply.
   */
  override fun GetCellClutchApplicationReply?.selectPhase() = this?.reversePhase1
}
