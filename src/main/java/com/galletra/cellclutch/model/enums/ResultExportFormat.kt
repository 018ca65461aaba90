package com.galletra.cellclutch.model.enums

/**
 * Possible file formats for test result export
 *
 * @property extension File extension string
 */
enum class ResultExportFormat(val extension: String){
    /**
     * The extension is stored without a leading dot.
     */
    XLSX("xlsx"),
    CSV("csv"),
    TSV("tsv");

    companion object{
        val DEFAULT = XLSX
    }
}
