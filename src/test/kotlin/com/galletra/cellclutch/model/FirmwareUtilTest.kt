/*
 * Tests FirmwareUtil against the files under stubs/fw. It covers reading the version from the
 * bundled firmware's header, running an update to full progress, and the error path when the
 * firmware file is gone. user.dir points at stubs for the whole class and is restored at the end.
 */
package com.galletra.cellclutch.model

import java.io.File
import javafx.application.Platform
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll

/** Runs against stubs/fw (the placeholder firmware and the DfuSeCommand.exe stand-in). */
class FirmwareUtilTest {
    companion object {
        /**
         * Captured when the companion initialises, before setUp changes the property, so tearDown
         * can restore it.
         */
        private val userDir: String = System.getProperty("user.dir")

        @JvmStatic
        @BeforeAll
        fun setUp() {
            // FirmwareUtil resolves fw/ against user.dir when its class loads.
            System.setProperty("user.dir", File(userDir, "stubs").absolutePath)
            try {
                // A second startup in the same JVM throws IllegalStateException, which is ignored
                // because the platform is already running.
                Platform.startup {}
            } catch (_: IllegalStateException) {
                // already running
            }
        }

        @JvmStatic
        @AfterAll
        fun tearDown() {
            System.setProperty("user.dir", userDir)
        }
    }

    @Test
    fun `reads the bundled version from the firmware file header`() {
        val fw = FirmwareUtil()
        assertEquals("1.1.101.7", fw.bundledFirmwareSemver?.originalString)
        assertEquals("a1b2c3d", fw.bundledFirmwareRevision)
    }

    @Test
    fun `an update follows the programmer's output to full progress, on the JavaFX thread`() {
        val fw = FirmwareUtil()
        // As after an earlier update that stopped half-way; the UI listens from now on.
        fw.dfuSeProgress.value = 0.5
        val threads = mutableListOf<Boolean>()
        // Records, for each progress change, whether it ran on the JavaFX thread.
        fw.dfuSeProgress.addListener { _, _, _ -> threads += Platform.isFxApplicationThread() }
        fw.updateFirmware()
        val end = System.currentTimeMillis() + 10_000
        // Stops at nearly full progress, at an error, or after 10 seconds, whichever comes first.
        // The assertions below then tell which one it was.
        while (fw.dfuSeProgress.value < 0.999 && !fw.dfuSeError.value && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        assertFalse(fw.dfuSeError.value)
        assertEquals(1.0, fw.dfuSeProgress.value, 1e-9)
        assertTrue(threads.all { it })
    }

    @Test
    fun `a missing firmware file gives no version and flags an error`() {
        val file = File(System.getProperty("user.dir"), "fw/fw_CellClutch_1p1p101p7p1295.dfu")
        val aside = File(file.path + ".aside")
        // The file is renamed back in finally so later tests still find it. A failed rename fails
        // the test before anything has been changed.
        assertTrue(file.renameTo(aside))
        try {
            val fw = FirmwareUtil()
            assertNull(fw.bundledFirmwareSemver)
            fw.updateFirmware()
            assertTrue(fw.dfuSeError.value)
        } finally {
            aside.renameTo(file)
        }
    }
}
