/*
 * Writes a collection of tightening results to a file as TSV, CSV or XLSX. TSV and CSV go through
 * the two kotlin-csv writers passed in, while XLSX is built with fastexcel and gets a second sheet
 * of device metadata. All three formats share the localized header from header(). They also share
 * the rules that turn a result's error into OK/NOK text, a numeric code and a description, each
 * looked up in the message bundle. Each export call opens, fills and closes its own file.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.ToolError
import com.github.doyaaaaaken.kotlincsv.client.CsvWriter
import com.github.doyaaaaaken.kotlincsv.client.ICsvFileWriter
import java.io.File
import org.dhatim.fastexcel.Workbook
import org.dhatim.fastexcel.Worksheet

/**
 * The two CsvWriter instances are used as the caller configured them, so their settings alone
 * decide TSV versus CSV; pkg supplies only the version stored in the workbook.
 */
class ResultExporter(
    private val bundle: MessageBundle,
    private val tsvWriter: CsvWriter,
    private val csvWriter: CsvWriter,
    private val pkg: Package
) {

    /**
     * Opens the file, writes the header and rows through write, and closes the file when the block
     * returns.
     */
    fun tsv(targetFile: File, results: Collection<TighteningResult>) = tsvWriter.open(targetFile) {
        write(this, results)
    }

    fun csv(targetFile: File, results: Collection<TighteningResult>) = csvWriter.open(targetFile) {
        // separator hint line for spreadsheet programs, written as two fields so that the writer doesn't quote it
        writeRow("sep=", "")
        write(this, results)
    }

    /**
     * The workbook is nested inside the stream's use block, so the workbook is closed before the
     * file stream is. The version passed to the workbook keeps only the first two dot-separated
     * parts, for example 1.4.2 becomes 1.4, and is null when the package has no implementation
     * version.
     */
    fun xlsx(targetFile: File, results: Collection<TighteningResult>, metadata: ResultMetadata) {
        targetFile.outputStream().use { out ->
            Workbook(out, bundle.getMessage("label.WindowTitle"), pkg.implementationVersion?.split('.')?.take(2)?.joinToString(".")).use { wb ->
                addResultSheet(wb, results)
                // The results sheet is added first, so it comes before the metadata sheet.
                addMetadataSheet(wb, metadata)
            }
        }
    }

    private fun addResultSheet(wb: Workbook, results: Collection<TighteningResult>): Worksheet {
        val ws = wb.newWorksheet(bundle.getMessage("export.ResultsSheet"))

        val header = header()
        // Bolds row 0 across as many columns as the header has entries, columns 0 to 7 for the
        // eight labels.
        ws.range(0, 0, 0, header.size - 1).style().bold().set()
        header.forEachIndexed { i, s -> ws.value(0, i, s) }

        // Data rows start at row 1 because row 0 holds the header, so the first result goes to row
        // 1 and the tenth to row 10.
        results.forEachIndexed { i, r ->
            val rn = i + 1
            // Counters are converted to Long or Short before they are stored, and a null field
            // stays null.
            ws.value(rn, 0, r.totalRundownCounter?.toLong())
            ws.value(rn, 1, r.maxSpeed)
            // Clutch, trigger, cross-thread, angle and duration errors all count as NOK; UNKNOWN
            // and any constant not listed leave the cell empty.
            ws.value(rn, 2, when (r.error) {
                ToolError.OK -> bundle.getMessage("label.Ok")
                ToolError.CLUTCH_FWD_1, ToolError.CLUTCH_FWD_2, ToolError.CLUTCH_FWD_3, ToolError.CLUTCH_FWD_4, ToolError.CLUTCH_FWD_5,
                ToolError.CLUTCH_REV_1, ToolError.CLUTCH_REV_2, ToolError.CLUTCH_REV_3, ToolError.CLUTCH_REV_4, ToolError.CLUTCH_REV_5,
                ToolError.CLUTCH_FWD_AFTER, ToolError.CLUTCH_REV_AFTER,
                ToolError.NOK, ToolError.TRIGGER_RELEASED, ToolError.CROSS_THREAD_DETECTION,
                ToolError.ANGLE_EXCEEDED, ToolError.DURATION_EXCEEDED -> bundle.getMessage("label.Nok")
                ToolError.BATCH_OK -> bundle.getMessage("label.BatchOk")
                ToolError.BATCH_NOK -> bundle.getMessage("label.BatchNok")
                ToolError.BATCH_TIMEOUT -> bundle.getMessage("label.BatchTimeout")
                else -> null
            })
            ws.value(rn, 3, when (r.error) {
                // Plain status results carry no error code or description, so columns 3 and 4 stay
                // empty for them.
                ToolError.OK, ToolError.NOK, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.BATCH_TIMEOUT -> null
                // Masks to 16 bits so the code reads as unsigned, for example -1 becomes 65535.
                ToolError.UNKNOWN -> r.errorCode.toInt().and(0xFFFF)
                else -> r.error.id.toInt().and(0xFFFF)
            })
            // The key is built from the enum's simple name and the constant name, for example
            // message.ToolError.ANGLE_EXCEEDED.
            ws.value(rn, 4, when (r.error) {
                ToolError.OK, ToolError.NOK, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.BATCH_TIMEOUT -> null
                else -> bundle.getMessage("message.${ToolError::class.simpleName}.${r.error.name}")
            })
            // A result without a batch status leaves the cell empty.
            ws.value(rn, 5, r.batchStatus?.let { bundle.getMessage("message.${BatchStatus::class.simpleName}.${it.name}") })
            ws.value(rn, 6, r.batchCounter?.toShort())
            ws.value(rn, 7, r.batchSize?.toShort())
        }

        // Freezes no columns and the top row, so the header stays visible while scrolling.
        ws.freezePane(0, 1)
        // Marks this sheet as the one shown when the file is opened.
        ws.keepInActiveTab()

        return ws
    }

    private fun addMetadataSheet(wb: Workbook, metadata: ResultMetadata): Worksheet {
        val ws = wb.newWorksheet(bundle.getMessage("export.MetadataSheet"))

        // Each pair becomes one row, with the label in column 0 and the value in column 1,
        // starting at row 0 with no header row.
        sequenceOf(bundle.getMessage("label.GuiVersion") to metadata.guiVersion,
            bundle.getMessage("label.Model") to metadata.model,
            bundle.getMessage("label.SerialNumber") to metadata.serialNumber,
            bundle.getMessage("label.Revision") to metadata.firmwareVersion,
            bundle.getMessage("label.CustomName") to metadata.customName,
            bundle.getMessage("label.Note") to metadata.note).forEachIndexed { i, (k, v) ->
            ws.value(i, 0, k)
            ws.value(i, 1, v)
        }

        return ws
    }

    /**
     * The order of these labels must match the column indexes in addResultSheet and the field
     * order in write, or headers and values would drift apart.
     */
    private fun header() = listOf(
        bundle.getMessage("export.TotalRundownCounter"),
        bundle.getMessage("export.MaxSpeed"),
        bundle.getMessage("export.OkNok"),
        bundle.getMessage("export.ErrorCode"),
        bundle.getMessage("export.ErrorDescription"),
        bundle.getMessage("export.BatchStatus"),
        bundle.getMessage("export.BatchCounter"),
        bundle.getMessage("export.BatchSize")
    )

    /**
     * Shared by tsv and csv. Rows hold the same eight fields in header order, but here the error
     * code is written without the 16-bit mask used in the workbook, and the counters keep their
     * own types.
     */
    private fun write(writer: ICsvFileWriter, results: Collection<TighteningResult>) {
        writer.writeRow(header())
        results.forEach {
            writer.writeRow(
                it.totalRundownCounter,
                it.maxSpeed,
                when (it.error) {
                    // Same OK/NOK mapping as in the workbook, so UNKNOWN and unlisted errors give
                    // an empty field.
                    ToolError.OK -> bundle.getMessage("label.Ok")
                    ToolError.CLUTCH_FWD_1, ToolError.CLUTCH_FWD_2, ToolError.CLUTCH_FWD_3, ToolError.CLUTCH_FWD_4, ToolError.CLUTCH_FWD_5,
                    ToolError.CLUTCH_REV_1, ToolError.CLUTCH_REV_2, ToolError.CLUTCH_REV_3, ToolError.CLUTCH_REV_4, ToolError.CLUTCH_REV_5,
                    ToolError.CLUTCH_FWD_AFTER, ToolError.CLUTCH_REV_AFTER,
                    ToolError.NOK, ToolError.TRIGGER_RELEASED, ToolError.CROSS_THREAD_DETECTION,
                    ToolError.ANGLE_EXCEEDED, ToolError.DURATION_EXCEEDED -> bundle.getMessage("label.Nok")
                    ToolError.BATCH_OK -> bundle.getMessage("label.BatchOk")
                    ToolError.BATCH_NOK -> bundle.getMessage("label.BatchNok")
                    ToolError.BATCH_TIMEOUT -> bundle.getMessage("label.BatchTimeout")
                    else -> null
                },
                when (it.error) {
                    ToolError.OK, ToolError.NOK, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.BATCH_TIMEOUT -> null
                    // For UNKNOWN the device's raw code is written; otherwise the enum's own id is
                    // written.
                    ToolError.UNKNOWN -> it.errorCode
                    else -> it.error.id
                },
                when (it.error) {
                    ToolError.OK, ToolError.NOK, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.BATCH_TIMEOUT -> null
                    else -> bundle.getMessage("message.${ToolError::class.simpleName}.${it.error.name}")
                },
                it.batchStatus?.let { bs -> bundle.getMessage("message.${BatchStatus::class.simpleName}.${bs.name}") },
                it.batchCounter,
                it.batchSize
            )
        }
    }
}
