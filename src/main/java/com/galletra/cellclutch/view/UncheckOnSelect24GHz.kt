/*
 * Change listener, callable as a Kotlin function, that clears the wrapped CheckBox each time the
 * observed boolean becomes true.
 */
package com.galletra.cellclutch.view

import javafx.beans.value.ObservableValue
import javafx.scene.control.CheckBox

private class UncheckOnSelect24GHz(private val checkBox: CheckBox) : (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit {
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        if (newValue) checkBox.isSelected = false
    }
}
