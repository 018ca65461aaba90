/*
 * Boolean change listener that calls close on the wrapped WifiSettingsDialog whenever the observed
 * value changes to false.
 */
package com.galletra.cellclutch.view

import javafx.beans.value.ObservableValue

private class CloseWhenInactive(private val dialog: WifiSettingsDialog) :
    (ObservableValue<out Boolean>, Boolean, Boolean) -> Unit
{
    override fun invoke(value: ObservableValue<out Boolean>, oldValue: Boolean, newValue: Boolean) {
        if (!newValue) dialog.close()
    }
}
