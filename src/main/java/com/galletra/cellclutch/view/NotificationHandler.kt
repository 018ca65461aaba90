/*
 * Turns InfoEvents from a shared flow into toast notifications over the given stage, and merges
 * bursts of identical events into one. Each collected event is put in a Caffeine cache under a key
 * built from its hash and its class. A popup is built only when an entry expires after a second
 * without being touched. The expiry listener formats a localized message and posts the popup to
 * the FX thread, where the event type picks warning, error or information.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.BluetoothBindEvent
import com.galletra.cellclutch.model.BluetoothBindFailEvent
import com.galletra.cellclutch.model.BluetoothBindSuccessEvent
import com.galletra.cellclutch.model.ConnectionInfoEvent
import com.galletra.cellclutch.model.ConnectionLostEvent
import com.galletra.cellclutch.model.InfoEvent
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.ToolStatusErrorEvent
import com.galletra.cellclutch.model.WlanErrorEvent
import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.WlanError
import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import com.github.benmanes.caffeine.cache.RemovalCause
import com.github.benmanes.caffeine.cache.Scheduler
import java.text.MessageFormat
import java.time.Duration
import java.util.Objects
import javafx.application.Platform
import javafx.beans.binding.StringBinding
import javafx.stage.Stage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch
import org.controlsfx.control.Notifications
import org.controlsfx.tools.Utils

class NotificationHandler(
    evtFlow: SharedFlow<InfoEvent>,
    private val bundle: MessageBundle,
    private val stage: Stage
) {
    /**
     * Collector coroutines run on the JavaFX application thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.JavaFx)

    // Identical events are collapsed; a notification is shown once an entry expires
    internal val cache: Cache<Int, InfoEvent> = Caffeine.newBuilder()
        .maximumSize(CACHE_MAX_SIZE)
        .expireAfterAccess(Duration.ofMillis(CACHE_MAX_AGE_MILLIS))
        .removalListener { _: Int?, value: InfoEvent?, cause: RemovalCause ->
            if (cause == RemovalCause.EXPIRED) {
                // Only EXPIRED leads to a popup. Putting the same key again replaces the entry
                // (cause REPLACED) and resets its one-second timer, so an event repeated every
                // half second shows once, after the repeats stop. Entries evicted because more
                // than ten are held are never shown. The system scheduler lets expiry fire without
                // further cache activity.
                value?.let { onEvent(it) }
            }
        }
        .scheduler(Scheduler.systemScheduler())
        .build()

    init {

        scope.launch {
            evtFlow
                .collect {
                    // Events collapse only when both their own hash and their class match.
                    cache.put(Objects.hash(it, it::class.java), it)
                }
        }
    }

    private fun onEvent(event: InfoEvent) {
        // The pattern is looked up by the event's simple class name, so a ConnectionLostEvent
        // reads message.ConnectionLostEvent.
        val message: StringBinding = bundle.stringBinding("message.${event::class.simpleName}")
        val title = bundle.getMessage("label.NotificationTitle")
        // This when is an expression and must be exhaustive, so every InfoEvent is either a
        // ConnectionInfoEvent or a BluetoothBindEvent. Its {0} is filled from the connection or
        // from the device's text.
        val formattedMsg = when (event) {
            is ConnectionInfoEvent -> MessageFormat.format(message.get(), event.connection)
            is BluetoothBindEvent -> MessageFormat.format(message.get(), event.device.toString())
        }
        // The expiry listener may run on a Caffeine worker thread, so all popup work is handed to
        // the FX thread.
        Platform.runLater {
            val notification = Notifications.create()
                .owner(Utils.getWindow(stage))
                .hideAfter(javafx.util.Duration.seconds(DURATION_SECS))
                .title(title)
                .text(formattedMsg)
            when (event) {
                is ConnectionLostEvent -> {
                    notification.showWarning()
                }

                is ToolStatusErrorEvent -> {
                    // Error events append a localized reason keyed as message.ToolError.<constant
                    // name>. The WLAN branch below does the same under message.WlanError.
                    notification
                        .text(
                            formattedMsg + " " +
                                    bundle.getMessage("message.${ToolError::class.simpleName}.${event.error.name}")
                        )
                        .showError()
                }

                is WlanErrorEvent -> {
                    notification
                        .text(
                            formattedMsg + " " +
                                    bundle.getMessage("message.${WlanError::class.simpleName}.${event.error.name}")
                        )
                        .showError()
                }

                is BluetoothBindSuccessEvent -> notification.showInformation()
                is BluetoothBindFailEvent -> {
                    notification.showWarning()
                }

                else -> notification.showInformation()
            }
        }
    }

    companion object {
        private const val CACHE_MAX_SIZE = 10L
        private const val CACHE_MAX_AGE_MILLIS = 1000L
        private const val DURATION_SECS = 10.0
    }
}
