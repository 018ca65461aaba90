/*
 * Loads the tool catalog from a bundled CSV resource and looks up rows by model prefix. getCatalog
 * reads the rows by header, trims keys and values, and converts each column into a CatalogModel
 * field. find then tries candidate names in order against that list.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.CatalogConfig
import com.galletra.cellclutch.model.enums.CatalogDrive
import com.galletra.cellclutch.model.enums.CatalogToolType
import com.github.doyaaaaaken.kotlincsv.client.CsvReader

/**
 * One catalog row, with metric and imperial values stored side by side exactly as read and never
 * converted.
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

/**
 * Resource name, resolved through the class loader of the CsvReader's class.
 */
private const val CATALOG_FILE = "catalog.csv"

/**
 * Returns an empty list if the resource is absent. A missing column or an unknown enum name throws
 * IllegalArgumentException, and a bad number throws NumberFormatException.
 */
fun getCatalog(csvReader: CsvReader): List<CatalogModel> =
    csvReader.javaClass.classLoader.getResourceAsStream(CATALOG_FILE)?.use { reader ->
        csvReader.open(reader) {
            // Trimming lets " Model" match and " 12" parse. toList runs inside open, so the lazy
            // sequence is consumed before the stream closes.
            readAllWithHeaderAsSequence().map { rawLine -> rawLine.mapKeys { it.key.trim() }.mapValues { it.value.trim() } }
                .map { line ->
                    CatalogModel(
                        requireNotNull(line["Model"]),
                        CatalogConfig.valueOf(requireNotNull(line["Config"])),
                        CatalogToolType.valueOf(requireNotNull(line["ToolType"])),
                        requireNotNull(line["SpeedMin"]).toInt(),
                        requireNotNull(line["SpeedMax"]).toInt(),
                        requireNotNull(line["CalcSpeedMin"]).toInt(),
                        requireNotNull(line["CalcSpeedMax"]).toDouble(),
                        requireNotNull(line["TorqueMinNm"]).toDouble(),
                        requireNotNull(line["TorqueMaxNm"]).toDouble(),
                        requireNotNull(line["TorqueMinFtLb"]).toDouble(),
                        requireNotNull(line["TorqueMaxFtLb"]).toDouble(),
                        requireNotNull(line["WeightKg"]).toDouble(),
                        requireNotNull(line["WeightLb"]).toDouble(),
                        requireNotNull(line["LengthMm"]).toDouble(),
                        requireNotNull(line["LengthIn"]).toDouble(),
                        requireNotNull(line["SideToCenterMm"]).toDouble(),
                        requireNotNull(line["SideToCenterIn"]).toDouble(),
                        requireNotNull(line["HeightMm"]).toDouble(),
                        requireNotNull(line["HeightIn"]).toDouble(),
                        CatalogDrive.valueOf(requireNotNull(line["Drive"]))
                    )
                }.toList()
        }
    } ?: emptyList()

/**
 * Example: find(null, "", "XY", "AB") skips null and "", then returns the first row starting with
 * "XY", otherwise "AB", otherwise null.
 */
fun List<CatalogModel>.find(vararg candidates: String?): CatalogModel? =
    candidates.filterNotNull().filter { it.isNotEmpty() }.firstNotNullOfOrNull { model ->
        this.firstOrNull { it.model.startsWith(model) }
    }
