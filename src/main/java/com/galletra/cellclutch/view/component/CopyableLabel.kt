/*
 * Label that shows a copy icon to the right of its text; clicking the icon puts the label's
 * current text on the AWT system clipboard. The icon is hidden while the text is empty, and its
 * tooltip text follows the bundle's label.CopyToClipboard binding.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.model.MessageBundle

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import javafx.geometry.Pos
import javafx.scene.Cursor
import javafx.scene.control.ContentDisplay
import javafx.scene.control.Label
import javafx.scene.control.Tooltip
import javafx.scene.paint.Color

import org.kordamp.ikonli.fontawesome5.FontAwesomeRegular

class CopyableLabel(bundle: MessageBundle) : Label() {
    /**
     * The system clipboard is looked up once per label and reused for every click.
     */
    private val clipboard = Toolkit.getDefaultToolkit().systemClipboard

    init {
        graphic = SizedFontIcon(FontAwesomeRegular.COPY, ICON_SIZE).apply {
            cursor = Cursor.HAND
            setIconColor(Color.DIMGRAY)
            setOnMouseClicked { clipboard.setContents(StringSelection(this@CopyableLabel.text), null) }
            visibleProperty().bind(this@CopyableLabel.textProperty().isNotEmpty())
        }
        Tooltip.install(graphic, DefaultTooltip().apply {
            textProperty().bind(bundle.stringBinding("label.CopyToClipboard"))
        })
        contentDisplay = ContentDisplay.RIGHT
        alignment = Pos.CENTER_LEFT
    }

    companion object {
        private const val ICON_SIZE = 12
    }
}
