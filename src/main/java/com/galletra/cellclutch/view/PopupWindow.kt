/*
 * Builds a small JavaFX window whose single label takes its text from a message bundle binding.
 * show opens the stage and, only when the delay is positive, schedules hiding through a
 * java.util.Timer. show and close return the window for chaining.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle

import java.util.Timer
import java.util.TimerTask

import javafx.application.Platform
import javafx.scene.Scene
import javafx.scene.control.Label
import javafx.scene.layout.StackPane
import javafx.stage.Stage

@Suppress("unused")
class PopupWindow(bundle: MessageBundle, val millisecond: Long = -1L) {

    val popupStage = Stage()
    val popupLayout = StackPane()
    val popupScene = Scene(popupLayout, WINDOW_WIDTH.toDouble(), WINDOW_HEIGHT.toDouble())
    val popupLabel = Label().apply {
        prefWidth = LABEL_WIDTH.toDouble()
        textProperty().bind(bundle.stringBinding("label.DownloadResultsPause"))
    }

    fun close(): PopupWindow {
        popupStage.close()
        return this
    }

    fun show(): PopupWindow {
        popupStage.show()
        if (millisecond > 0L) {
            timer()
        }
        return this
    }

    // Hides the popup on the FX thread once the configured delay has passed.
    private fun timer() {
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's background thread, so hiding is handed to the FX
                // thread; cancelling then ends that one-shot timer.
                Platform.runLater {
                    popupStage.hide()
                    timer.cancel()
                }
            }
        }, millisecond)
    }

    /**
     * This block sits after the property initializers, so the stage, layout and label it wires
     * already exist.
     */
    init {
        with(popupStage) {
            scene = popupScene
        }
        popupLayout.apply {
            children.add(popupLabel)
        }
    }

    companion object {
        private const val GAP = 1
        private const val PADDING = 2
        private const val LABEL_WIDTH = 300
        private const val WINDOW_WIDTH = 400
        private const val WINDOW_HEIGHT = 75
    }
}
