/*
 * Reads the version stamped in a bundled firmware image and flashes that image by running an
 * external update command with a timeout. The constructor scans the image once for a marker byte
 * sequence and decodes the fields after it into a revision string and a four-part version.
 * updateFirmware starts the command on a background thread and pipes its output through
 * DfuSeOutputStream. That stream splits the output into lines and turns them into progress and
 * error property values on the JavaFX thread. Setting the error property to true forcibly destroys
 * the running process, so both reported errors and timeouts stop the process this way.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.util.indexOf
import io.github.g00fy2.versioncompare.Version
import java.io.File
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import javafx.application.Platform
import javafx.beans.property.BooleanProperty
import javafx.beans.property.DoubleProperty
import javafx.beans.property.SimpleBooleanProperty
import javafx.beans.property.SimpleDoubleProperty
import kotlin.concurrent.thread
import mu.KotlinLogging
import org.zeroturnaround.exec.ProcessExecutor
import org.zeroturnaround.exec.stop.DestroyProcessStopper
import org.zeroturnaround.process.JavaProcess
import org.zeroturnaround.process.Processes

class FirmwareUtil {
    companion object {
        private const val HUNDRED = 100.0

        /**
         * Milliseconds, so the update command gets three minutes before it is treated as failed.
         */
        private const val FW_UPDATE_TIMEOUT: Long = 180000
        /**
         * Compared for equality against a whole output line, so the trailing space must stay.
         */
        private const val DFUSE_NOT_FOUND = "0 Device(s) found. Plug your DFU Device ! "
        private const val DFUSE_PHASE_GROUP = 1
        private const val DFUSE_PERCENTAGE_GROUP = 2

        private const val FW_UPDATE_FILE = "fw_CellClutch_1p1p101p7p1295.dfu"
        private const val FW_VERSION_LENGTH = 24
        private const val FW_REVISION_LENGTH = 7
        private val FW_MAGIC_BYTES: ByteArray = byteArrayOf(208.toByte(), 223.toByte(), 3, 8, 24, 0, 0, 0)

        private val fwUpdateWorkdir = "${System.getProperty("user.dir")}/fw"
        private val fwUpdateCommands = listOf(
            "$fwUpdateWorkdir/DfuSeCommand.exe",
            "-c", "-d", "--o", "--fn", FW_UPDATE_FILE
        )

        /**
         * Group 1 holds the phase name and group 2 that phase's own percentage; find() lets a line
         * carry extra text around the match.
         */
        private val dfuSeProgressPattern = Pattern.compile("Target 00: Upgrading - (Erase|Download) Phase \\((\\d+)\\)...")
        private val dfuSeErrorPattern = Pattern.compile("Error Code: (.*)")

        // Share of the overall progress covered by each phase
        private val dfuSeProgressStartRanges = mapOf(
            DfuSePhase.ERASE to 0.0..0.1,
            DfuSePhase.DOWNLOAD to 0.1..1.0
        )
    }

    /**
     * Null when the image is missing or lacks the marker bytes; otherwise set once in init.
     */
    val bundledFirmwareRevision: String?
    val bundledFirmwareSemver: Version?

    val dfuSeProgress = SimpleDoubleProperty()
    // Kill the running update process as soon as an error is flagged
    val dfuSeError = SimpleBooleanProperty().apply {
        addListener { _, _, value ->
            if (value) {
                // Does nothing until updateFirmware has stored a process, since the reference
                // starts out null.
                dfuSeProcess?.destroyForcefully()
            }
        }
    }

    private val fwFile = File(fwUpdateWorkdir, FW_UPDATE_FILE)

    /**
     * Holds the most recently started update process and is replaced on each run.
     */
    private var dfuSeProcess: JavaProcess? = null

    private enum class DfuSePhase {
        ERASE, DOWNLOAD
    }

    private data class DfuSeProgress(val phase: DfuSePhase, val percentage: Int)

    /**
     * Buffers the command's output byte by byte and hands each completed line to
     * processOutputLine.
     */
    private class DfuSeOutputStream(
        private val progressProperty: DoubleProperty,
        private val errorProperty: BooleanProperty
    ) : OutputStream() {
        private val sb = StringBuilder()

        override fun write(b: Int) {
            val c = b.toChar()

            // Each byte becomes one char; a CR or LF ends a line, and the empty-buffer check drops
            // the blank line a CRLF pair would otherwise produce.
            if (c == '\n' || c == '\r') {
                if (sb.count() > 0) {
                    processOutputLine(sb.toString())
                    sb.clear()
                }
            } else {
                sb.append(c)
            }
        }

        private fun processOutputLine(line: String) {
            // Logging and property writes are posted to the JavaFX thread in arrival order, so the
            // error listener also runs there.
            Platform.runLater {
                logger.debug("DfuSeCommand output: $line")
                if (line == DFUSE_NOT_FOUND || isDfuSeError(line)) {
                    errorProperty.value = true
                } else {
                    val progress = parseDfuSeProgress(line)
                    if (progress != null) {
                        val startRange = dfuSeProgressStartRanges[progress.phase]
                        // Maps the phase percentage into that phase's share: Download at 50 gives
                        // 0.1 + 0.9 * 50 / 100 = 0.55, and Erase at 40 gives 0.04.
                        val percentage = startRange?.let {
                            startRange.start + (startRange.endInclusive - startRange.start) * progress.percentage / HUNDRED
                        } ?: 0.0
                        progressProperty.value = percentage
                    }
                }
            }
        }

        private fun parseDfuSeProgress(line: String): DfuSeProgress? {
            val matcher = dfuSeProgressPattern.matcher(line)
            return if (matcher.find()) {
                // Uppercasing the matched Erase or Download yields the exact enum constant name
                // that valueOf needs.
                DfuSeProgress(
                        phase = DfuSePhase.valueOf(matcher.group(DFUSE_PHASE_GROUP).uppercase()),
                        percentage = matcher.group(DFUSE_PERCENTAGE_GROUP).toInt()
                )
            } else {
                null
            }
        }

        private fun isDfuSeError(line: String): Boolean {
            return dfuSeErrorPattern.matcher(line).find()
        }
    }

    init {
        // The version header follows the magic bytes in the bundled firmware file
        val fwVersion = if (fwFile.exists()) {
            val fwBytes = fwFile.readBytes()
            // A null index means the marker is absent and leaves both version fields null.
            val versionIndex = fwBytes.indexOf(FW_MAGIC_BYTES, true)
            if (versionIndex != null) {
                val startIdx = versionIndex + FW_MAGIC_BYTES.size
                // The 24-byte window must lie inside the file; wrap throws if fewer bytes follow
                // the marker.
                val buf = ByteBuffer.wrap(fwBytes, startIdx, FW_VERSION_LENGTH)
                    .order(ByteOrder.LITTLE_ENDIAN)
                val major = buf.short
                val minor = buf.short
                buf.int
                val patch = buf.short
                val build = buf.short
                buf.int
                buf.get()
                val revisionBytes = ByteArray(FW_REVISION_LENGTH)
                buf.get(revisionBytes)
                // Decoded with the platform default charset.
                val revision = String(revisionBytes)
                Pair(revision, Version("$major.$minor.$patch.$build"))
            } else {
                null
            }
        } else {
            null
        }

        bundledFirmwareRevision = fwVersion?.first
        bundledFirmwareSemver = fwVersion?.second
    }

    fun updateFirmware() {
        if (fwFile.exists()) {
            thread {
                // Locks on the FirmwareUtil instance, so a second update started meanwhile waits
                // until this one exits or times out.
                synchronized(this) {
                    // Posted like the output's updates, and before them, as the UI observes these
                    // properties.
                    Platform.runLater {
                        dfuSeProgress.value = 0.0
                        dfuSeError.value = false
                    }

                    val os = DfuSeOutputStream(dfuSeProgress, dfuSeError)

                    // start returns without waiting; output streams into os while this thread
                    // blocks below.
                    val process = ProcessExecutor()
                        .directory(File(fwUpdateWorkdir))
                        .command(fwUpdateCommands)
                        .stopper(DestroyProcessStopper())
                        .redirectOutput(os)
                        .start()

                    val javaProcess = Processes.newJavaProcess(process.process)
                    dfuSeProcess = javaProcess

                    // waitFor returns false when the deadline passes first; raising the error then
                    // triggers the listener that destroys the process.
                    val timedOut = !javaProcess.waitFor(FW_UPDATE_TIMEOUT, TimeUnit.MILLISECONDS)
                    if (timedOut) {
                        Platform.runLater {
                            dfuSeError.value = true
                        }
                    }
                    logger.info("DfuSeCommand exited (timedOut=$timedOut)")
                }
            }
        } else {
            // Set on the calling thread rather than posted with runLater.
            dfuSeError.value = true
            logger.error("Firmware file $fwFile does not exist")
        }
    }
}

/**
 * Top-level, so FirmwareUtil and its nested stream class share it.
 */
private val logger = KotlinLogging.logger {}
