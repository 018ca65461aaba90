/*
 * Serializable settings for one non-tightening phase, with a default for every field; clone
 * returns a data-class copy, so reassigning the clone's fields leaves the original unchanged.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import kotlinx.serialization.Serializable

@Serializable
data class NonTighteningPhase(
    var active: Boolean = false,
    var speed: Int = 0,
    var rotation: Rotation = Rotation.DEFAULT,
    var condition: PhaseCondition = PhaseCondition.DEFAULT,
    var angle: Int = 30,
    var duration: Int = 50
) : Cloneable {
    public override fun clone(): NonTighteningPhase {
        return this.copy()
    }
}
