/*
 * Enumerates three catalog configuration values with no attached data or behavior.
 */
package com.galletra.cellclutch.model.enums

enum class CatalogConfig {
    RIGHT_ANGLE,
    PISTOL,
    INLINE,
}
