/*
 * Serializable settings holding two integer warning defaults, both zero unless set.
 */
package com.galletra.cellclutch.model

import kotlinx.serialization.Serializable

@Serializable
data class ServiceSettings(
    var serviceWarningDefault: Int = 0,
    var calibrationWarningDefault: Int = 0,
) : Cloneable {
    /**
     * Clone delegates to the data-class copy, giving a separate instance with equal fields.
     */
    @Suppress("RedundantOverride")
    public override fun clone() = copy()
}
