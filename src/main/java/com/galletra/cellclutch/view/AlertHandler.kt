/*
 * Turns each exception emitted on a shared flow into a localized error notification that hides
 * after ten seconds. Collection starts in the constructor on a scope using the JavaFX dispatcher,
 * so onException runs on the FX thread in emission order.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.InvalidInetSocketAddressException
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.lwcomm.ex.ReplyTimeoutException
import com.galletra.lwcomm.ex.SerialPortException
import com.galletra.lwcomm.ex.SocketException
import java.text.MessageFormat
import javafx.application.Platform
import javafx.stage.Stage
import javafx.util.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.javafx.JavaFx
import kotlinx.coroutines.launch
import org.controlsfx.control.Notifications
import org.controlsfx.tools.Utils

class AlertHandler(private val exFlow: SharedFlow<out Exception>, private val bundle: MessageBundle, private val stage: Stage) {

    private val scope = CoroutineScope(Dispatchers.JavaFx)

    init {
        scope.launch { exFlow.collect { onException(it) } }
    }

    @Suppress("DuplicatedCode")
    private fun onException(ex: Exception) {
        val title = bundle.getMessage("label.AlertTitle")
        // The key comes from the exception's simple class name, so a SocketException looks up
        // message.SocketException. An anonymous exception class has a null simpleName and yields
        // message.null.
        val message = bundle.stringBinding("message.${ex::class.simpleName}")
        // For these four types the message is a MessageFormat pattern, and its {0} is filled with
        // the failing address, port or client. Any other type shows the message text unformatted.
        val text = when (ex) {
            is SocketException -> MessageFormat.format(message.get(), ex.address)
            is SerialPortException -> MessageFormat.format(message.get(), ex.port)
            is ReplyTimeoutException -> MessageFormat.format(message.get(), ex.client)
            is InvalidInetSocketAddressException -> MessageFormat.format(message.get(), ex.address)
            else -> message.get()
        }
        // Collection already runs on the FX thread, but runLater still queues the popup, so it
        // appears only after onException has returned.
        Platform.runLater {
            Notifications.create()
                .owner(Utils.getWindow(stage))
                .hideAfter(Duration.seconds(DURATION_SECS))
                .title(title)
                .text(text)
                .showError()
        }

    }

    companion object {
        private const val DURATION_SECS = 10.0
    }
}
