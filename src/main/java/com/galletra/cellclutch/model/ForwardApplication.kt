/*
 * Holds a forward application's phases: five non-tightening phases, one tightening phase built
 * with true, and an after-clutch phase that defaults to reverse rotation, all as mutable overrides
 * of Application.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.Rotation
import kotlinx.serialization.Serializable

@Serializable
data class ForwardApplication(
    override var phase1: NonTighteningPhase = NonTighteningPhase(),
    override var phase2: NonTighteningPhase = NonTighteningPhase(),
    override var phase3: NonTighteningPhase = NonTighteningPhase(),
    override var phase4: NonTighteningPhase = NonTighteningPhase(),
    override var phase5: NonTighteningPhase = NonTighteningPhase(),
    override var tighteningPhase: TighteningPhase = TighteningPhase(true),
    override var afterClutchPhase: NonTighteningPhase = NonTighteningPhase(
        rotation = Rotation.REV
    )
) : Application() {
    /**
     * A plain copy() would share the phase objects, so each phase is cloned to keep edits to the
     * clone separate from the original.
     */
    override fun clone() = copy(
        phase1 = phase1.clone(),
        phase2 = phase2.clone(),
        phase3 = phase3.clone(),
        phase4 = phase4.clone(),
        phase5 = phase5.clone(),
        tighteningPhase = tighteningPhase.clone(),
        afterClutchPhase = afterClutchPhase.clone()
    )
}
