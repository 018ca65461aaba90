package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.enums.TransmitPower
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.viewmodel.setOnChange

import javafx.application.Platform
import javafx.beans.value.ObservableValue
import javafx.scene.control.Toggle
import javafx.scene.control.ToggleButton

/**
 * Resets the transmit power to its default when the observed value turns true
 * while the given button is selected.
 */
private class ResetTransmitPowerOnSelect(
    private val button: Toggle,
    private val toggle: EnumToggle<TransmitPower>,
) :
    (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit
{
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        // The button must be a ToggleButton, or this cast throws ClassCastException.
        if (newValue && (button as ToggleButton).isSelected)
            // Deferred, so the value changes after this listener call returns rather than inside
            // it.
            Platform.runLater { toggle.valueProperty().setOnChange(TransmitPower.DEFAULT) }
    }
}
