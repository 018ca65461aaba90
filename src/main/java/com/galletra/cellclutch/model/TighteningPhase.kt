/*
 * Holds the serializable settings of one tightening phase: whether it runs, its speed, rotation,
 * which limit ends it, and the angle and duration limits.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import kotlinx.serialization.Serializable

@Serializable
data class TighteningPhase(
    var active: Boolean = false,
    var speed: Int = 0,
    var rotation: Rotation = Rotation.DEFAULT,
    var limitType: PhaseCondition = PhaseCondition.DEFAULT,
    var angleLimit: Int = 30,
    var durationLimit: Int = 50,
) : Cloneable {

    /**
     * Delegates to the data-class copy(), so the clone is a new instance whose fields can be
     * reassigned without touching the original.
     */
    public override fun clone(): TighteningPhase {
        return copy()
    }
}
