/*
 * Builds a non-resizable error dialog with the light JMetro theme and the app stylesheet. Its
 * title joins the localized window title and the header text, and its body follows the given text
 * expression. The dialog is owned by whatever window ControlsFX's Utils.getWindow resolves for a
 * null owner. Window icons are set only when the dialog's scene already sits in a Stage.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import javafx.beans.binding.Bindings
import javafx.beans.binding.StringExpression
import javafx.scene.control.Alert
import javafx.scene.image.Image
import javafx.scene.paint.Color
import javafx.stage.Stage
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class AlertDialog(bundle: MessageBundle, text: StringExpression) : FlatAlert(Alert.AlertType.ERROR) {

    @Suppress("PrivatePropertyName")
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
    /**
     * Both icons load once per dialog at construction, and use closes each stream after the Image
     * has read it.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    init {
        initOwner(Utils.getWindow(null))
        // The title is bound rather than set, so it follows locale or header changes. An empty
        // header leaves the title ending in the separator.
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        contentTextProperty().bind(text)

        graphic = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE, ICON_SIZE).apply {
            setIconColor(Color.FIREBRICK)
        }
        isResizable = false
        JMetro(dialogPane.scene, Style.LIGHT)
        // Adding style.css after JMetro puts it later in the scene's stylesheet list, so its rules
        // override equally specific JMetro rules.
        dialogPane.scene?.stylesheets?.add(styleSheet)
        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
    }

    companion object {
        private const val ICON_SIZE = 32
        private const val WIDTH = 500
    }
}
