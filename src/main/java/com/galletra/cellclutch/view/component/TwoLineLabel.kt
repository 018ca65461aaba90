/*
 * A wrapping label with negative line spacing and a fixed preferred height, so two lines fit
 * tightly. Its full text appears in a tooltip only while the rendered text is shortened.
 */
package com.galletra.cellclutch.view.component

import javafx.application.Platform
import javafx.scene.control.Label
import javafx.scene.control.Tooltip
import javafx.scene.text.Text

class TwoLineLabel: Label() {
    companion object {
        private const val LINE_SPACING = -5
        private const val HEIGHT = 25
    }

    internal val tooltip = DefaultTooltip()

    init {
        // The tooltip text always mirrors the label text.
        tooltip.textProperty().bind(textProperty())
        lineSpacing = LINE_SPACING.toDouble()
        prefHeight = HEIGHT.toDouble()
        isWrapText = true

        // Show the full text as tooltip only when the displayed text is truncated
        Platform.runLater {
            (lookup(".text") as? Text)?.textProperty()?.addListener { _, _, newValue ->
                if (newValue.isNotEmpty() && this.textProperty().value != newValue) {
                    // The rendered .text node differs from textProperty when the skin clips the
                    // text. runLater waits for the skin so that lookup can find that node.
                    Tooltip.install(this, tooltip)
                } else {
                    Tooltip.uninstall(this, tooltip)
                }
            }
        }
    }
}
