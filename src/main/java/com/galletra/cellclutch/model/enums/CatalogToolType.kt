/*
 * Enumerates two catalog tool types, without WiFi and with WiFi.
 */
package com.galletra.cellclutch.model.enums

enum class CatalogToolType {
    NON_WIFI,
    WIFI,
}
