/*
 * JavaFX helpers that skip redundant writes, report only real non-null property changes, and clamp
 * comparables.
 */
package com.galletra.cellclutch.viewmodel

import javafx.beans.property.Property
import javafx.beans.value.WritableValue

infix fun <T> WritableValue<T>.setOnChange(value: T) = apply {
    if (this.value != value)
        this.value = value
}

fun <T> Property<T>.onChange(changed: (T) -> Unit) = apply {
    addListener { _, oldValue, newValue ->
        if (newValue != null && oldValue != newValue)
            changed(newValue)
    }
}

/**
 * Clamps to both ends inclusively and expects first <= second; for example, 5.intoRange(1 to 3)
 * gives 3.
 */
fun <T: Comparable<T>> T.intoRange(range: Pair<T, T>): T =
        if (this < range.first) range.first
        else if (this > range.second) range.second
        else this
