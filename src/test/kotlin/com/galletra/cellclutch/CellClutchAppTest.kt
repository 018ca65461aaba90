/*
 * Drives the whole application end to end. start() writes a config whose last connection points at
 * a StandInTool on a local port, then starts JavaFX and the app. The tests then run in Order,
 * firing menu items and watching view models and windows. Scene access goes through fx on the
 * JavaFX thread, and waiting goes through await. The tests share one app and one tool, so each
 * relies on the connection state that the lower orders leave behind.
 */
package com.galletra.cellclutch

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.HelpMenu
import com.galletra.cellclutch.view.MainScene
import com.galletra.cellclutch.view.ToolMenu
import com.galletra.cellclutch.view.TrayIcon
import com.galletra.cellclutch.view.component.CheckBoxTitledPane
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import com.galletra.cellclutch.viewmodel.HelpMenuViewModel
import com.galletra.cellclutch.viewmodel.ProductInformationViewModel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.standin.StandInTool
import com.uchuhimo.konf.Config
import java.awt.EventQueue
import java.awt.SystemTray
import java.io.File
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.event.Event
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.DialogPane
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.input.KeyCode
import javafx.scene.input.KeyEvent
import javafx.stage.Stage
import javafx.stage.Window
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.test.fail
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The program started with its real modules (under Xvfb), auto-connected to the stand-in tool; then each Tool- and
 * Help-menu job that needs no person at a dialog. user.home is target/home (pom, surefire).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class CellClutchAppTest : KoinComponent {
    /**
     * Config directory under the test's user.home. config.json written here is what the app reads
     * at start and what Order 9 checks after stop.
     */
    private val home = File(System.getProperty("user.home"), ".cellclutch")
    private val userDir = System.getProperty("user.dir")
    private val tool = StandInTool()
    private val app = CellClutchApp()
    private var tray: Process? = null
    private lateinit var stage: Stage

    @BeforeAll
    fun start() {
        // Launches a tray process when AWT reports no system tray, since Order 1 asserts that the
        // tray icon is showing. The one-second sleep gives that process time to appear.
        if (!SystemTray.isSupported()) tray = ProcessBuilder("trayer").start().also { Thread.sleep(1000) }
        // FirmwareUtil finds fw/ under user.dir: stubs/ holds the DfuSeCommand stand-in
        System.setProperty("user.dir", File(userDir, "stubs").absolutePath)
        home.mkdirs()
        // The last values name a TCP connection to the port the tool returned from start(0), which
        // Order 2 relies on when it waits for the app to connect at start.
        File(home, "config.json").writeText("""{"lastValues":{"connType":"TCP","tcpAddress":"127.0.0.1:${tool.start(0)}"}}""")
        // Platform.startup throws IllegalStateException when another test class has already
        // started JavaFX in this JVM. Either way the platform is up afterwards.
        try { Platform.startup {} } catch (_: IllegalStateException) { }
        Platform.setImplicitExit(false)
        app.init()
        // The stage is created and started on the JavaFX thread, where a Stage has to be built.
        fx { stage = Stage(); app.start(stage) }
    }

    @AfterAll
    fun end() {
        // The tray icon's close (on the AWT queue) turns implicit exit on; the FX platform must outlive this class
        EventQueue.invokeAndWait { }
        // The window list is copied first, because hiding a window removes it from
        // Window.getWindows() during the loop.
        fx { Platform.setImplicitExit(false); Window.getWindows().toList().forEach { it.hide() } }
        tool.stop()
        tray?.destroy()
        System.setProperty("user.dir", userDir)
    }

    /**
     * Runs block on the JavaFX thread and waits up to 20 seconds for its result. An exception
     * inside block comes back wrapped in ExecutionException, and a stuck JavaFX thread shows up as
     * a TimeoutException.
     */
    private fun <T> fx(block: () -> T): T = FutureTask(block).also { Platform.runLater(it) }.get(20, TimeUnit.SECONDS)

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        // Evaluates the condition on the JavaFX thread every 100 ms and fails with the given label
        // after 15 seconds.
        while (!fx(condition)) if (System.currentTimeMillis() > end) fail(what) else Thread.sleep(100)
    }

    /**
     * Finds the item by its translated text, so the key must match the menu's current language.
     * The fire is queued rather than awaited, so an action that blocks does not block the test
     * thread.
     */
    private fun fire(menu: Menu, key: String) = fx { menu.items.first { it.text == get<MessageBundle>().getMessage(key) } }
        .also { assertFalse(it.isDisable, key) }.let { Platform.runLater(it::fire) }

    /** Fires the item, waits for the window it opens, runs [done] and closes that window. */
    private fun opens(menu: Menu, key: String, done: (Window) -> Boolean = { true }) {
        val before = fx { Window.getWindows().toSet() }
        fire(menu, key)
        var window: Window? = null
        await(key) { window = Window.getWindows().firstOrNull { it is Stage && it.isShowing && it !in before }; window != null }
        // done is polled as well, so it may wait for work the window starts, such as the firmware
        // update reaching full progress.
        await(key) { done(window!!) }
        fx { window!!.hide() }
    }

    private val connected get() = fx { get<ToolMenuViewModel>().connected.value }
    private val phase1 get() = get<ForwardApplicationSettingsViewModel>().phase1

    @Test @Order(1)
    fun `start shows the main window with its menus, and the tray icon`() {
        val menus = fx { (stage.scene as MainScene).root.lookup(".menu-bar") as MenuBar }.menus
        assertEquals(listOf("File", "Edit", "Tool", "Language", "Help"), fx { menus.map { it.text } })
        assertTrue(fx { stage.isShowing })
        assertTrue(get<TrayIcon>().isShowing)
    }

    @Test @Order(2)
    fun `at start it connects to the last saved connection and reads the tool`() {
        await("connected") { get<ProductInformationViewModel>().model.value == "CCW 10-1000" }
        await("settings read") { phase1.speed.value == 500 }
    }

    @Test @Order(3)
    fun `Tool, Disconnect`() {
        fire(get<ToolMenu>(), "label.Disconnect")
        await("disconnected") { !get<ToolMenuViewModel>().connected.value }
    }

    @Test @Order(4)
    fun `Tool, Firmware update`() = opens(get<ToolMenu>(), "label.FirmwareUpdate") {
        get<ToolMenuViewModel>().fwUpdateProgress.value == 1.0
    }

    @Test @Order(5)
    fun `Tool, Reconnect`() {
        // The connection state after Order 4 is not fixed, so this disconnects only when
        // connected; the reconnect then starts from a known state.
        if (connected) fire(get<ToolMenu>(), "label.Disconnect")
        await("disconnected") { !get<ToolMenuViewModel>().connected.value }
        fire(get<ToolMenu>(), "label.Reconnect")
        await("reconnected") { get<ToolMenuViewModel>().connected.value }
    }

    @Test @Order(6)
    fun `Tool, Read settings`() {
        // 700 is set locally first, so only a value read from the tool can bring the speed back to
        // 500.
        fx { phase1.speed.value = 700 }
        fire(get<ToolMenu>(), "label.ReadSettings")
        await("settings read") { phase1.speed.value == 500 }
    }

    @Test @Order(7)
    fun `Tool, Write settings`() {
        fx { phase1.speed.value = 600 }
        opens(get<ToolMenu>(), "label.WriteSettings") {
            !((it.scene.root as DialogPane).lookupButton(ButtonType.OK) as Button).isDisable
        }
        // Resetting to 700 before the read means the 600 seen afterwards can only come from the
        // tool, which shows the write reached it.
        fx { phase1.speed.value = 700 }
        fire(get<ToolMenu>(), "label.ReadSettings")
        await("written value read back") { phase1.speed.value == 600 }
    }

    @Test @Order(8)
    fun `an active phase outside the tool's speed range raises the speed warning`() {
        val phase2 = get<ForwardApplicationSettingsViewModel>().phase2
        val warning = get<ToolActions>().speedWarning
        // Pairs of (active, speed). An active phase at 1200 or at 20 warns, an active phase at 800
        // does not, and an inactive phase at 1200 does not.
        val speeds = listOf(true to 1200, true to 20, true to 800, false to 1200)
        assertEquals(listOf(true, true, false, false), speeds.map { (active, speed) ->
            fx { phase2.active.value = active; phase2.speed.value = speed; warning.value }
        })
    }

    @Test @Order(8)
    fun `in an application phase, Shift+Tab goes back to the phase's previous control`() {
        val pane = fx { stage.scene.root.lookupAll(".titled-pane").filterIsInstance<CheckBoxTitledPane>().first { it.isExpanded } }
        val (first, second) = fx { pane.content.lookupAll(".toggle-button").take(2) }
        // The KeyEvent arguments after KeyCode.TAB are shift, control, alt and meta, so this is
        // Shift+Tab pressed on the second toggle button.
        fx { second.requestFocus(); Event.fireEvent(second, KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.TAB, true, false, false, false)) }
        assertEquals(first, fx { stage.scene.focusOwner })
    }

    @Test @Order(8)
    fun `Tool, Catalog information`() = opens(get<ToolMenu>(), "label.CatalogInformation")

    @Test @Order(8)
    fun `Tool, Service information`() = opens(get<ToolMenu>(), "label.ServiceInformation")

    @Test @Order(8)
    fun `Tool, App settings graph`() = opens(get<ToolMenu>(), "label.AppSettingsGraph")

    @Test @Order(8)
    fun `Help, Open log dir and latest log file find what the logging writes, and the window keeps answering`() {
        // Without a file manager the desktop fails to show it; a missing path is an IllegalArgumentException.
        listOf(get<HelpMenuViewModel>()::openLogDir, get<HelpMenuViewModel>()::openLatestLogFile).forEach {
            // Called from the test thread. Any outcome other than IllegalArgumentException is
            // accepted, since only that exception means the path was not found.
            assertFalse(runCatching { it() }.exceptionOrNull() is IllegalArgumentException)
        }
        // Desktop.open on the JavaFX thread would wait for good on the GTK lock that thread holds.
        listOf("label.OpenLogDir", "label.OpenLatestLogFile").forEach { fire(get<HelpMenu>(), it) }
        // fx times out after 20 seconds, so reaching this assertion also shows the JavaFX thread
        // is still working through its queue.
        assertTrue(fx { stage.isShowing })
    }

    @Test @Order(8)
    fun `Help, Open-source licenses`() = opens(get<HelpMenu>(), "label.OpenSourceLicenses")

    @Test @Order(8)
    fun `Help, About`() = opens(get<HelpMenu>(), "label.About")

    @Test @Order(9)
    fun `closing saves the config`() {
        get<Config>()[LastValuesSpec.resultDownloadDir] = "results-dir"
        app.stop()
        assertTrue(File(home, "config.json").readText().contains("results-dir"))
    }
}
