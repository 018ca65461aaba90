/*
 * Groups one view model per forward-application phase (five numbered phases, tightening and
 * after-clutch), all built on the same two repository instances so every phase reads and writes
 * one shared settings source.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettingsRepository

class ForwardApplicationSettingsViewModel(
    settingsRepository: ToolSettingsRepository, lwRepository: LiveWireRepository
) : ApplicationSettingsViewModel() {
    /**
     * All seven are created eagerly, in this order, when this class is constructed, so the
     * tightening phase's init block loads the current settings right here.
     */
    override val phase1 = ForwardPhase1ViewModel(settingsRepository, lwRepository)
    override val phase2 = ForwardPhase2ViewModel(settingsRepository, lwRepository)
    override val phase3 = ForwardPhase3ViewModel(settingsRepository, lwRepository)
    override val phase4 = ForwardPhase4ViewModel(settingsRepository, lwRepository)
    override val phase5 = ForwardPhase5ViewModel(settingsRepository, lwRepository)
    override val tighteningPhase = ForwardTighteningPhaseViewModel(settingsRepository, lwRepository)
    override val afterClutchPhase = ForwardAfterClutchPhaseViewModel(settingsRepository, lwRepository)
}
