/*
 * Reverse after-clutch phase: points the shared non-tightening phase logic at
 * reverseApp.afterClutchPhase in saved settings and at reverseAfterClutchPhase in the tool's
 * reply.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.GetCellClutchApplicationReply

class ReverseAfterClutchPhaseViewModel(settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository)
  : NonTighteningPhaseViewModel(settingsRepository, lwRepository) {

  override fun ToolSettings.selectPhase() = reverseApp.afterClutchPhase

  /**
   * Yields null when there is no reply.
   */
  override fun GetCellClutchApplicationReply?.selectPhase() = this?.reverseAfterClutchPhase
}
