/*
 * Offers metric and imperial units, with METRIC as the default.
 */
package com.galletra.cellclutch.model.enums

enum class UnitSystem {
    METRIC,
    IMPERIAL;

    companion object {
        val DEFAULT = METRIC
    }
}
