package com.galletra.cellclutch.view

import javafx.beans.value.ObservableValue
import javafx.scene.control.CheckBox

/**
 * Responsible for unselecting a checkbox when another one is checked.
 */
private class UncheckOnSelectWlanBands(private val checkBox: CheckBox) :
    (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit
{
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        // Only a change to true clears the box; unchecking the source leaves it untouched.
        if (newValue) checkBox.isSelected = false
    }
}
