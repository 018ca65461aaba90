/*
 * Defines an orange AWT colour and converts AWT colours to opaque JavaFX colours.
 */
package com.galletra.cellclutch.util

import javafx.scene.paint.Color

val CLECO_ORANGE = java.awt.Color(229, 82, 4)

fun java.awt.Color.jfx(): Color =
    Color.rgb(red, green, blue)
