/*
 * Boolean change listener that unticks its CheckBox when the observed value switches to true and
 * ignores changes to false.
 */
package com.galletra.cellclutch.view

import javafx.beans.value.ObservableValue
import javafx.scene.control.CheckBox

private class UncheckOnSelectUNII1(private val checkBox: CheckBox) : (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit {
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        if (newValue) checkBox.isSelected = false
    }
}
