/*
 * Holds serializable advanced settings whose fields default to false or zero.
 */
package com.galletra.cellclutch.model

import kotlinx.serialization.Serializable

@Serializable
data class AdvancedSettings(
    var batchActive: Boolean = false,
    var batchCount: Int = 0,
    var batchTimeout: Int = 0,
    var restartDelay: Int = 0,
    var doubleHitActive: Boolean = false,
    var doubleHit: Int = 0,
    var toolOffTimeOut: Int = 0
) : Cloneable {
    /**
     * Clone delegates to the data class copy, which gives an independent object because every
     * field is a Boolean or Int.
     */
    public override fun clone(): AdvancedSettings {
        return this.copy()
    }
}
