/*
 * Shows a system tray icon for the primary stage, with exit and title items and a title kept in
 * sync with the localized window title.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.dustinredmond.fxtrayicon.FXTrayIcon

import java.io.Closeable

import javafx.beans.property.SimpleStringProperty
import javafx.stage.Stage

class TrayIcon(

    bundle: MessageBundle,
    primaryStage: Stage

) : FXTrayIcon(primaryStage, icon), Closeable {

    private val titleProperty: SimpleStringProperty = SimpleStringProperty().apply {
        bind(bundle.stringBinding("label.WindowTitle"))
    }

    init {
        titleProperty.addListener { _, _, newValue -> setApplicationTitle(newValue) }
        // The listener fires only on later changes, so the current title is applied once here.
        setApplicationTitle(titleProperty.get())
        addExitItem(true)
        addTitleItem(true)
        show()
    }

    override fun close() {
        hide()
    }

    companion object {
        private val icon = TrayIcon::class.java.classLoader.getResource(
                "png/C_CellClutch_16x16.png"
        )
    }
}
