package com.galletra.cellclutch.view.util

import javafx.scene.control.TextFormatter

// Discards an edit when the resulting text would exceed maxLength bytes (UTF-8).
class LimitingTextFormatter(maxLength: Int) : TextFormatter<TextFormatter.Change>({ change ->
    change.apply {
        // Counts UTF-8 bytes, not characters, so "é" uses two of maxLength.
        if (controlNewText.encodeToByteArray().size > maxLength) text = ""
    }
})
