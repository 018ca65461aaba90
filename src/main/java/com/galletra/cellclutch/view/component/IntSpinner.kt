/*
 * An integer spinner bounded by min and max, with a filtered editable text field and mouse-wheel
 * stepping. Its arrow buttons are disabled whenever the spinner is not editable.
 */
package com.galletra.cellclutch.view.component

import javafx.application.Platform
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.control.SpinnerValueFactory
import javafx.scene.control.TextFormatter
import javafx.scene.control.skin.SpinnerSkin
import javafx.scene.input.ScrollEvent
import javafx.scene.layout.StackPane

class IntSpinner(
    min: Int,
    max: Int,
    initial: Int = min,
    stepAmount: Int = DEFAULT_STEP_AMOUNT
): Spinner<Int>() {
    companion object{
        private const val DEFAULT_STEP_AMOUNT = 1
        private const val HEIGHT = 22
    }

    init {
        isEditable = true
        valueFactory = SpinnerValueFactory.IntegerSpinnerValueFactory(min, max, initial, stepAmount)
        editor.prefHeight = HEIGHT.toDouble()

        // Accept blank text or integers no longer than the maximum value
        editor.textFormatter = TextFormatter(valueFactory.converter, initial) {
            // A filter that returns null rejects the edit. With max 255, the text may be at most
            // three characters long, so 999 passes this filter but 1000 is refused.
            it.takeIf {
                it.controlNewText.isNullOrBlank() ||
                        it.controlNewText.toIntOrNull() != null &&
                        it.controlNewText.length <= max.toString().length
            }
        }
        onScroll = EventHandler<ScrollEvent> {
            // A positive deltaY (wheel up) steps up by stepAmount and a negative one steps down.
            // Zero, a null value or a non-editable spinner does nothing.
            if (value != null && isEditable) {
                when {
                    it.deltaY > 0 -> increment()
                    it.deltaY < 0 -> decrement()
                }
            }
        }

        // Disable the arrow buttons while the spinner is not editable
        Platform.runLater {
            (skin as? SpinnerSkin<*>)?.children?.filterIsInstance<StackPane>()
                ?.forEach {
                // The binding is deferred because the skin and its StackPane arrow areas exist
                // only after construction. If the skin is not a SpinnerSkin, nothing is bound.
                it.disableProperty().bind(editableProperty().not())
            }
        }
    }

}
