package com.galletra.cellclutch.view.component

import javafx.scene.control.Tooltip
import javafx.util.Duration

/**
 * A variant of [Tooltip] with reduced wait times for showing/hiding.
 */
class DefaultTooltip @JvmOverloads constructor(text: String? = null) : Tooltip(text) {
    init {
        showDelay = SHOW_DELAY
        hideDelay = HIDE_DELAY
    }

    companion object {
        /**
         * Shows 100 ms after hover starts and hides 50 ms after leaving.
         */
        private val SHOW_DELAY = Duration.millis(100.0)
        private val HIDE_DELAY = Duration.millis(50.0)
    }
}
