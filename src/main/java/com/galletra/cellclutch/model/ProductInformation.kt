/*
 * Serializable custom name and note, both empty by default; clone returns a shallow data-class
 * copy.
 */
package com.galletra.cellclutch.model

import kotlinx.serialization.Serializable

@Serializable
data class ProductInformation(
    var customName: String = "",
    var note: String = ""
) : Cloneable {
    public override fun clone(): ProductInformation = copy()
}
