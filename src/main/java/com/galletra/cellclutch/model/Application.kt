/*
 * Abstract serializable clutch application made of seven mutable phases: five non-tightening, one
 * tightening and one after-clutch.
 */
package com.galletra.cellclutch.model

import kotlinx.serialization.Serializable

@Serializable
abstract class Application: Cloneable  {
    abstract var phase1: NonTighteningPhase
    abstract var phase2: NonTighteningPhase
    abstract var phase3: NonTighteningPhase
    abstract var phase4: NonTighteningPhase
    abstract var phase5: NonTighteningPhase
    abstract var tighteningPhase: TighteningPhase
    abstract var afterClutchPhase: NonTighteningPhase

    /**
     * Object.clone copies fields shallowly, so a clone shares its phase objects with the original.
     */
    public override fun clone(): Any = super.clone()
}
