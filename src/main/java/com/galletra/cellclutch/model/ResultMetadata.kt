/*
 * Nullable details, such as versions and a note, written to the workbook's metadata sheet.
 */
package com.galletra.cellclutch.model

data class ResultMetadata(
    val guiVersion: String?,
    val model: String?,
    val serialNumber: String?,
    val firmwareVersion: String?,
    val customName: String?,
    val note: String?
)
