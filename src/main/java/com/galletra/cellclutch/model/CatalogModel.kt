package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.CatalogConfig
import com.galletra.cellclutch.model.enums.CatalogDrive
import com.galletra.cellclutch.model.enums.CatalogToolType

/**
 * Metric and imperial values are stored side by side and nothing here converts between them, so
 * set each pair together to keep them consistent.
 */
data class CatalogModel(
    val model: String,
    val config: CatalogConfig,
    val toolType: CatalogToolType,
    val speedMin: Int,
    val speedMax: Int,
    val calcSpeedMin: Int,
    val calcSpeedMax: Double,
    val torqueMinNm: Double,
    val torqueMaxNm: Double,
    val torqueMinFtLb: Double,
    val torqueMaxFtLb: Double,
    val weightKg: Double,
    val weightLb: Double,
    val lengthMm: Double,
    val lengthIn: Double,
    val sideToCenterMm: Double,
    val sideToCenterIn: Double,
    val heightMm: Double,
    val heightIn: Double,
    val drive: CatalogDrive,
)
