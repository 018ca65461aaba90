/*
 * A JavaFX spinner for Double values whose text is formatted and parsed by a DecimalFormat for the
 * bundle's current locale, with a fixed number of fraction digits. The constructor wires the value
 * factory and its locale-aware converter. It also installs a text filter that vetoes unparsable
 * edits and redraws the text when the locale changes. The scroll wheel steps the value, and
 * disabling of the arrow buttons is deferred until the skin exists.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.model.MessageBundle
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import javafx.application.Platform
import javafx.event.EventHandler
import javafx.scene.control.Spinner
import javafx.scene.control.SpinnerValueFactory
import javafx.scene.control.TextFormatter
import javafx.scene.control.skin.SpinnerSkin
import javafx.scene.layout.StackPane
import javafx.util.StringConverter

class DoubleSpinner(
    bundle: MessageBundle,
    min: Double,
    max: Double,
    initial: Double = min,
    decimalPlaces: Int = DEFAULT_DECIMAL_PLACES,
    stepAmount: Double = DEFAULT_STEP_AMOUNT
) : Spinner<Double>() {
    companion object {
        private const val DEFAULT_STEP_AMOUNT = 0.001
        private const val DEFAULT_DECIMAL_PLACES = 3
        private const val HEIGHT = 22
    }

    /**
     * One format per supported locale, built once; equal minimum and maximum digits pin the scale,
     * so with the default three places 0.5 is shown as 0.500 in a locale with a dot separator.
     */
    private val formats = MessageBundle.supportedLocales.associateWith {
        DecimalFormat().apply {
            decimalFormatSymbols = DecimalFormatSymbols(it)
            minimumFractionDigits = decimalPlaces
            maximumFractionDigits = decimalPlaces
        }
    }

    init {
        isEditable = true

        val valueFactory = SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, initial, stepAmount)
        valueFactory.converterProperty().value = object : StringConverter<Double?>() {
            // A locale with no entry in formats gives null here and in fromString, so every
            // non-blank edit is then rejected.
            override fun toString(value: Double?) = value?.let {
                formats[bundle.locale]?.format(it)
            }

            override fun fromString(value: String?) = value?.let {
                // Unparsable text yields null instead of throwing, which the text filter below
                // uses as its reject signal.
                try {
                    formats[bundle.locale]?.parse(it)?.toDouble()
                } catch (e: ParseException) {
                    null
                }
            }
        }

        this.valueFactory = valueFactory
        editor.prefHeight = HEIGHT.toDouble()
        // Reject edits that produce non-blank text the converter cannot parse
        editor.textFormatter = TextFormatter(valueFactory.converter, initial) {
            when {
                // Blank text is let through so the field can be cleared before typing a new
                // number.
                it.controlNewText.isNullOrBlank() -> it
                valueFactory.converter.fromString(it.controlNewText) == null -> null
                else -> it
            }
        }

        // Redraws the value in the new locale's format.
        bundle.localeProperty.addListener { _, _, _ ->
            editor.text = valueFactory.converter.toString(value)
        }

        // The wheel moves the value one stepAmount per event: a positive deltaY increments and a
        // negative one decrements, and a zero deltaY does nothing.
        onScroll = EventHandler { event ->
            if (value == null || !isEditable) return@EventHandler

            when {
                event.deltaY > 0 -> increment()
                event.deltaY < 0 -> decrement()
            }
        }

        // The skin exists only after construction; disable its arrow buttons while not editable
        Platform.runLater {
            (skin as? SpinnerSkin<*>)
                ?.children
                ?.filterIsInstance<StackPane>()
                ?.forEach { it.disableProperty().bind(editableProperty().not()) }
        }
    }
}
