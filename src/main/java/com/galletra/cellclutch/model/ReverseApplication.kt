/*
 * Sets up an application preset in which the first five phases and the tightening phase start with
 * reverse rotation, and adds a clone that gives the copy each phase's clone() result.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.Rotation
import kotlinx.serialization.Serializable

/**
 * Because every constructor property has a default, kotlinx serialization treats each one as
 * optional and uses these defaults when it is missing from input.
 */
@Serializable
/**
 * Application whose phases and tightening phase default to reverse rotation;
 * the after-clutch phase keeps the phase defaults.
 *
 * @see TighteningPhase
 */
data class ReverseApplication(
    override var phase1: NonTighteningPhase = NonTighteningPhase(true, rotation = Rotation.REV),
    override var phase2: NonTighteningPhase = NonTighteningPhase(rotation = Rotation.REV),
    override var phase3: NonTighteningPhase = NonTighteningPhase(rotation = Rotation.REV),
    override var phase4: NonTighteningPhase = NonTighteningPhase(rotation = Rotation.REV),
    override var phase5: NonTighteningPhase = NonTighteningPhase(rotation = Rotation.REV),
    override var tighteningPhase: TighteningPhase = TighteningPhase(rotation = Rotation.REV),
    override var afterClutchPhase: NonTighteningPhase = NonTighteningPhase()
) : Application() {
    override fun clone(): ReverseApplication {
        // copy() alone is shallow and would share the same mutable phase objects; arguments are
        // positional, so they must follow constructor order.
        return copy(
            phase1.clone(),
            phase2.clone(),
            phase3.clone(),
            phase4.clone(),
            phase5.clone(),
            tighteningPhase.clone(),
            afterClutchPhase.clone()
        )
    }
}
