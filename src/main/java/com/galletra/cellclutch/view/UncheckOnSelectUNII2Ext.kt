/*
 * Listener function for a boolean observable that deselects the wrapped CheckBox on every change
 * to true, leaving false changes alone.
 */
package com.galletra.cellclutch.view

import javafx.beans.value.ObservableValue
import javafx.scene.control.CheckBox

private class UncheckOnSelectUNII2Ext(private val checkBox: CheckBox) :
    (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit
{
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        if (newValue) checkBox.isSelected = false
    }
}
