/*
 * Enumerates two catalog drive values with no attached data or behavior.
 */
package com.galletra.cellclutch.model.enums

enum class CatalogDrive {
    SQ_3_8,
    HEX_1_4,
}
