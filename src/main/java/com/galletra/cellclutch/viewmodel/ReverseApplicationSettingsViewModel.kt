/*
 * Groups the seven phase view models of the reverse application, each built on the same settings
 * and LiveWire repository instances so they all work against the same two sources.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettingsRepository

class ReverseApplicationSettingsViewModel(settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository)
  : ApplicationSettingsViewModel() {

  /**
   * Fills the slots declared by ApplicationSettingsViewModel; each Reverse subclass here only
   * picks which phase it handles.
   */
  override val phase1 = ReversePhase1ViewModel(settingsRepository, lwRepository)
  override val phase2 = ReversePhase2ViewModel(settingsRepository, lwRepository)
  override val phase3 = ReversePhase3ViewModel(settingsRepository, lwRepository)
  override val phase4 = ReversePhase4ViewModel(settingsRepository, lwRepository)
  override val phase5 = ReversePhase5ViewModel(settingsRepository, lwRepository)
  override val tighteningPhase = ReverseTighteningPhaseViewModel(settingsRepository, lwRepository)
  override val afterClutchPhase = ReverseAfterClutchPhaseViewModel(settingsRepository, lwRepository)
}
