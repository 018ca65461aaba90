/*
 * Drives the view models end to end through a fresh Koin context for each test: start() builds it
 * from modelModule, viewModelModule and a module supplying this class's package, and stop() tears
 * it down along with the StandInTool. Tests fetch view models with koin.get and check their
 * properties after file, edit, tool, Wi-Fi and result-export actions. The tests that talk to a
 * tool call connect() first, which runs StandInTool on loopback and connects to it over TCP. Work
 * that is started without being joined is awaited with waitFor. The companion runs once around all
 * tests, pointing user.dir at the stubs folder and starting JavaFX.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ResultMetadata
import com.galletra.cellclutch.model.enums.ResultExportFormat
import com.galletra.cellclutch.model.enums.Security
import com.galletra.cellclutch.model.enums.WorkLight
import com.galletra.cellclutch.model.modelModule
import com.galletra.lwcomm.enum_.CellClutchWorkLight
import com.galletra.standin.StandInTool
import java.io.File
import javafx.application.Platform
import javafx.beans.property.SimpleObjectProperty
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.koin.core.Koin
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The view-model jobs, through the Koin modules as the program joins them, with the stand-in tool. */
class ViewModelJobsTest {
    /**
     * JUnit 5 creates a new test instance for each test method by default, so each test gets its
     * own StandInTool.
     */
    private val tool = StandInTool()
    /**
     * Set in start() before every test, so it always holds the context of the running test.
     */
    private lateinit var koin: Koin

    @BeforeTest
    fun start() {
        // startKoin fails if a global context is already running, so stop() must call stopKoin
        // after every test.
        koin = startKoin {
            // The extra module lets any definition that asks Koin for a java.lang.Package get the
            // package of this test class.
            modules(modelModule, viewModelModule, module { single { ViewModelJobsTest::class.java.`package` } })
        }.koin
    }

    @AfterTest
    fun stop() {
        // This clears the global context so the next test's start() can call startKoin again.
        stopKoin()
        tool.stop()
    }

    /**
     * After this returns, the TCP connection job has finished, but fetchToolIdent has only been
     * started, so callers that read identity values poll with waitFor.
     */
    private fun connect() {
        val toolMenu = koin.get<ToolMenuViewModel>()
        // start(0) is called with port 0, and its result is used as the port in the address.
        runBlocking { toolMenu.connectTcp("127.0.0.1:${tool.start(0)}").join() }
        toolMenu.fetchToolIdent()
    }

    /**
     * The condition is checked before any sleep, so one that is already true returns at once.
     * Otherwise it is polled every 20 ms, and once 10 000 ms have passed, check throws
     * IllegalStateException with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun `a ccl file's values reach the view models, and Save as writes the edits`() {
        // deleteOnExit removes the file only when the JVM exits, not when the test ends.
        val file = File.createTempFile("settings", ".ccl").apply { deleteOnExit() }
        file.writeText("""{"productInformation":{"customName":"Line 4"},"generalSettings":{"workLight":"DIM"},
            "forwardApp":{"phase1":{"active":true,"speed":900}},"advancedSettings":{"batchCount":5}}""")
        val fileMenu = koin.get<FileMenuViewModel>()
        fileMenu.open(file)
        assertEquals("Line 4", koin.get<ProductInformationViewModel>().customName.value)
        assertEquals(WorkLight.DIM, koin.get<GeneralSettingsViewModel>().workLight.value)
        assertEquals(900, koin.get<ForwardApplicationSettingsViewModel>().phase1.speed.value)
        assertEquals(5, koin.get<AdvancedSettingsViewModel>().batchCount.value)

        koin.get<ProductInformationViewModel>().note.value = "checked"
        fileMenu.saveAs(file)
        // The match is on compact JSON, so the assertion needs saveAs to write no space after the
        // colon.
        assertTrue("\"note\":\"checked\"" in file.readText())
    }

    @Test
    fun `an edit is saved, undone and redone`() {
        // Edits less than a second after the last one merge into it.
        Thread.sleep(1100)
        val general = koin.get<GeneralSettingsViewModel>()
        val editMenu = koin.get<EditMenuViewModel>()
        val wifi = koin.get<WifiSettingsViewModel>()
        // Both edits fall within one second of each other, so they merge into one undo step. That
        // single undo() reverts both: workLight goes back to BRIGHT and certPassword back to "".
        general.workLight.value = WorkLight.OFF
        wifi.certPassword.value = "p12-secret"
        assertTrue(general.workLightDirty.value)
        assertTrue(editMenu.undoActive.value)
        editMenu.undo()
        assertEquals(WorkLight.BRIGHT, general.workLight.value)
        assertEquals("", wifi.certPassword.value)
        editMenu.redo()
        assertEquals(WorkLight.OFF, general.workLight.value)
        assertEquals("p12-secret", wifi.certPassword.value)
    }

    @Test
    fun `write settings reaches APP_SET once the tool reads back what was written`() {
        connect()
        koin.get<GeneralSettingsViewModel>().workLight.value = WorkLight.OFF
        koin.get<ForwardApplicationSettingsViewModel>().tighteningPhase.speed.value = 400
        koin.get<ReverseApplicationSettingsViewModel>().phase1.speed.value = 300
        val toolMenu = koin.get<ToolMenuViewModel>()
        val progress = SimpleObjectProperty<SettingsWriteProgress>()
        // The progress property ends at SETTINGS_SET here and at APP_SET after writeApplication,
        // and each job is joined before its value is read.
        runBlocking { toolMenu.writeGlobalSettings(progress).join() }
        assertEquals(SettingsWriteProgress.SETTINGS_SET, progress.value)
        runBlocking { toolMenu.writeApplication(progress).join() }
        assertEquals(SettingsWriteProgress.APP_SET, progress.value)
        // The repository reads the settings back from the tool, so WorkLight.OFF must have reached
        // it as CellClutchWorkLight.OFF.
        assertEquals(CellClutchWorkLight.OFF, runBlocking { koin.get<LiveWireRepository>().getSettings() }.workLight)
    }

    @Test
    fun `Wi-Fi edits reach the tool and are read back`() {
        connect()
        val wifi = koin.get<WifiSettingsViewModel>()
        val lwRepository = koin.get<LiveWireRepository>()
        wifi.ssid.value = "Plant-7"
        wifi.security.value = Security.WPA_WPA2_PSK_AES
        wifi.networkKey.value = "secret-key-1"
        // writeWlan and readWlan are not joined, so the test waits until the repository's setWlan,
        // and then getWlan, is non-null.
        wifi.writeWlan()
        waitFor { lwRepository.setWlan != null }
        wifi.readWlan()
        waitFor { lwRepository.getWlan != null }
        assertEquals("Plant-7", lwRepository.getWlan?.ssid)
        assertEquals("secret-key-1", lwRepository.getWlan?.pskPhrase)
        assertEquals("secret-key-1", wifi.networkKey.value)
    }

    @Test
    fun `product and service information are filled after connect, and the firmware is checked against the bundled one`() {
        // This is fetched before connect(), so it must still pick up the identity that arrives
        // afterwards.
        val service = koin.get<ServiceInformationViewModel>()
        connect()
        val product = koin.get<ProductInformationViewModel>()
        waitFor { product.model.value == "CCW 10-1000" }
        assertEquals(812, service.tcClutch.value)
        assertEquals("C1000234", product.serialNumber.value)
        assertEquals(4.5, product.gearTranslation.value)
        assertTrue(product.fwTooNew.value)
        assertFalse(product.fwTooOld.value)

        tool.identity.setProperty("swVersion", "1.0.0")
        koin.get<ToolMenuViewModel>().fetchToolIdent()
        waitFor { product.version.value == "1.0.0" }
        assertTrue(product.fwTooOld.value)
        assertFalse(product.fwTooNew.value)
    }

    @Test
    fun `downloaded results are exported as CSV with the separator hint, as TSV and as XLSX`() {
        connect()
        val toolMenu = koin.get<ToolMenuViewModel>()
        val metadata = ResultMetadata("1.1", "CCW 10-1000", "C1000234", "2.3.0", "", "")
        val csv = File.createTempFile("results", ".csv").apply { deleteOnExit() }
        assertEquals(5, toolMenu.downloadResult(csv, ResultExportFormat.CSV, false, metadata)?.first?.size)
        val lines = csv.readLines()
        assertEquals("sep=,", lines[0])
        // The seven lines are the "sep=," hint plus six lines that hold the five results and one
        // more line. The TSV has no hint, so its first line is compared field by field with the
        // CSV's second line.
        assertEquals(7, lines.size)
        val tsv = File.createTempFile("results", ".tsv").apply { deleteOnExit() }
        toolMenu.downloadResult(tsv, ResultExportFormat.TSV, false, metadata)
        assertEquals(lines[1].split(','), tsv.readLines()[0].split('\t'))
        val xlsx = File.createTempFile("results", ".xlsx").apply { deleteOnExit() }
        toolMenu.downloadResult(xlsx, ResultExportFormat.XLSX, true, metadata)
        assertTrue(xlsx.length() > 0)
        // After a download with the third argument true, a second one finds no results, and an
        // empty or null result both count as 0.
        assertEquals(0, toolMenu.downloadResult(xlsx, ResultExportFormat.XLSX, true, metadata)?.first?.size ?: 0)
    }

    companion object {
        /**
         * This is read when the companion is initialised, before setUp changes user.dir, so
         * tearDown can restore the original.
         */
        private val userDir: String = System.getProperty("user.dir")

        /** FirmwareUtil reads the bundled firmware (version 1.1.101.7) from stubs/fw. */
        @JvmStatic
        @BeforeAll
        fun setUp() {
            System.setProperty("user.dir", File(userDir, "stubs").absolutePath)
            // Platform.startup throws IllegalStateException if JavaFX is already running, and
            // runCatching drops that exception.
            runCatching { Platform.startup {} }
        }

        @JvmStatic
        @AfterAll
        fun tearDown() {
            System.setProperty("user.dir", userDir)
        }
    }
}
