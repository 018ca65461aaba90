/*
 * Builds the Wi-Fi settings dialog around the real WifiSettingsViewModel, with Koin started
 * globally and connected to a StandInTool. It checks that reading and then writing keeps the
 * tool's manual channels. It also checks that Automatic with a 5 GHz band and 802.11a reaches the
 * tool. Each request goes through next, which waits for a new reply and for the JavaFX work that
 * follows it.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.WifiSettings
import com.galletra.cellclutch.model.enums.Channel
import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.WlanBand5Ghz
import com.galletra.cellclutch.model.enums.WlanStandard
import com.galletra.cellclutch.model.modelModule
import com.galletra.cellclutch.model.poll
import com.galletra.cellclutch.view.component.IPv4AddressField
import com.galletra.cellclutch.view.component.IntSpinner
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.cellclutch.viewmodel.WifiSettingsViewModel
import com.galletra.cellclutch.viewmodel.viewModelModule
import com.galletra.standin.StandInTool
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import javafx.application.Platform
import javafx.scene.control.CheckBox
import javafx.scene.control.ToggleButton
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/** The Wi-Fi dialog joined to its view model as Tool › Wi-Fi settings joins them, against the stand-in tool. */
class WifiSettingsDialogTest {
    private fun <T> fx(block: () -> T): T = FutureTask(block).also { Platform.runLater(it) }.get(10, TimeUnit.SECONDS)

    /** Waits for the repository's next reply, then for what the JavaFX thread does with it. */
    private fun <T : Any> next(reply: () -> T?, request: () -> Unit): T {
        // The reply is compared by identity, so a new reply counts even when its content equals
        // the previous one.
        val before = reply()
        request()
        poll { reply()?.takeIf { it !== before } }
        // Two empty round trips through the JavaFX queue let anything the reply handling posted
        // there, and anything that posts in turn, run first.
        repeat(2) { fx { } }
        return reply()!!
    }

    @Test
    fun `a read then Write keeps the tool's channels, and Automatic and 802_11a reach the tool`() {
        runCatching { Platform.startup {} }
        val tool = StandInTool()
        // startKoin registers a global context. stopKoin in finally removes it so other tests can
        // start their own.
        val koin = startKoin {
            modules(modelModule, viewModelModule, module { single { WifiSettingsDialogTest::class.java.`package` } })
        }.koin
        try {
            val toolMenu = koin.get<ToolMenuViewModel>()
            runBlocking { toolMenu.connectTcp("127.0.0.1:${tool.start(0)}").join() }
            val wifi = koin.get<WifiSettingsViewModel>()
            val repository = koin.get<LiveWireRepository>()
            val manual = listOf(Channel.CH_1, Channel.CH_6, Channel.CH_11)
            // The tool holds Manual with 2.4 GHz channels 1, 6 and 11; the view model still its defaults.
            next({ repository.setWlan }) {
                repository.writeWlan(WifiSettings(channelMode = ChannelMode.MANUAL, channels = manual.toSet()))
            }

            val dialog = fx { WifiSettingsDialog(koin.get(), koin.get(), wifi, toolMenu) }
            val held = { next({ repository.getWlan }) { wifi.readWlan() } }
            // The first read loads the tool's manual channels into the view model. Writing and
            // then re-reading shows whether those channels survived.
            held()
            next({ repository.setWlan }) { wifi.writeWlan() }
            assertEquals(manual.map { it.id.toUByte() }, held().enabledChannels)

            val content = dialog.dialogPane.content
            val bundle = koin.get<MessageBundle>()
            // Toggle buttons are told apart by their userData, and check boxes by their translated
            // label.
            fun toggle(value: Any) = content.lookupAll(".toggle-button").first { it.userData == value } as ToggleButton
            fun band(band: WlanBand5Ghz) = content.lookupAll(".check-box").map { it as CheckBox }
                .first { it.text == bundle.getMessage("label.WlanBand5Ghz.${band.name}") }
            fx { toggle(ChannelMode.AUTO).fire() }
            fx { band(WlanBand5Ghz.UNII_1).fire() }
            fx { toggle(WlanStandard.A).fire() }
            // The bands actually shown as selected become the expectation, whatever the Automatic
            // or standard toggles changed along the way.
            val shown = fx { WlanBand5Ghz.values().filter { band(it).isSelected } }
            next({ repository.setWlan }) { wifi.writeWlan() }
            val reply = held()
            assertEquals(emptyList(), reply.enabledChannels)
            assertEquals(WlanStandard.A to shown, with(WlanStandard) { reply.abgnMode.fromLW() })
            // An address field takes a part's edit before any address is set.
            val field = fx { IPv4AddressField().apply { (children[0] as IntSpinner).increment() } }
            assertEquals("1.0.0.0", field.valueProperty.value?.toString())
        } finally {
            stopKoin()
            tool.stop()
        }
    }
}
