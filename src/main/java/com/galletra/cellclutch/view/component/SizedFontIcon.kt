/*
 * A font icon built from an Ikonli code, sized once at construction, with a default size of 16.
 */
package com.galletra.cellclutch.view.component

import org.kordamp.ikonli.Ikon
import org.kordamp.ikonli.javafx.FontIcon

class SizedFontIcon(iconCode: Ikon, size: Int = DEFAULT_SIZE): FontIcon(iconCode) {
    companion object{
        private const val DEFAULT_SIZE = 16
    }

    init {
        setIconSize(size)
    }

}
