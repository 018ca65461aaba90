/*
 * Declares the settings shape: five numbered non-tightening phases, one tightening phase and an
 * after-clutch phase, each an abstract view model that subclasses supply.
 */
package com.galletra.cellclutch.viewmodel

sealed class ApplicationSettingsViewModel {
    abstract val phase1: NonTighteningPhaseViewModel
    abstract val phase2: NonTighteningPhaseViewModel
    abstract val phase3: NonTighteningPhaseViewModel
    abstract val phase4: NonTighteningPhaseViewModel
    abstract val phase5: NonTighteningPhaseViewModel
    abstract val tighteningPhase: TighteningPhaseViewModel
    abstract val afterClutchPhase: NonTighteningPhaseViewModel
}
