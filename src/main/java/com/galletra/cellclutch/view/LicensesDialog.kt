/*
 * Shows an application-modal dialog with a sortable table of dependencies, listing name, version
 * and license. Name and license cells become hyperlinks that open their URL through the host
 * services when a URL is present, and plain text otherwise. The columns that hold nodes sort by
 * the node's shown text, ignoring case. The header shows the dependency count, and the window
 * title repeats that header after the app title.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.Dependency
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.sun.javafx.application.HostServicesDelegate
import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.event.EventHandler
import javafx.scene.Node
import javafx.scene.control.Alert
import javafx.scene.control.Hyperlink
import javafx.scene.control.Labeled
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.image.Image
import javafx.scene.text.Text
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.util.Callback
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Dialog showing third party licenses used in the project.
 */
class LicensesDialog(
  hostServices: HostServicesDelegate,
  bundle: MessageBundle,
  deps: List<Dependency>
) : FlatAlert(Alert.AlertType.INFORMATION) {

  /**
   * requireNotNull throws IllegalArgumentException if the stylesheet is absent, so construction
   * fails instead of showing an unstyled dialog.
   */
  private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()
  /**
   * use closes the stream once Image has read it, so both icons load eagerly when the dialog is
   * built.
   */
  private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
  private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }
  private val nameColumn = TableColumn<Dependency, Node>().apply {
    textProperty().bind(bundle.stringBinding("tableColumn.ModuleName"))
    // A dependency with a URL gets a Hyperlink whose tooltip shows the URL and whose click opens
    // it; one without a URL gets a Text holding only the name.
    cellValueFactory = Callback { SimpleObjectProperty(it.value.moduleUrl?.let { url -> Hyperlink(it.value.moduleName).apply { tooltip = DefaultTooltip(url); onAction = EventHandler { hostServices.showDocument(url) } } } ?: Text(it.value.moduleName)) }
    // Nodes are not comparable, so rows sort by shown text with case ignored: "apache" comes
    // before "Beta".
    comparator = Comparator { o1, o2 -> o1.text().compareTo(o2.text(), true) }
    prefWidth = COLUMN_WIDTH_NAME.toDouble()
  }
  private val versionColumn = TableColumn<Dependency, String>().apply {
    textProperty().bind(bundle.stringBinding("tableColumn.ModuleVersion"))
    // The version is a plain String, so this column keeps the table's default sort.
    cellValueFactory = Callback { SimpleObjectProperty(it.value.moduleVersion) }
    prefWidth = COLUMN_WIDTH_VERSION.toDouble()
  }
  private val licenseColumn = TableColumn<Dependency, Node>().apply {
    textProperty().bind(bundle.stringBinding("tableColumn.ModuleLicense"))
    // A null license leaves the cell empty. A license without a URL gives a Text, and a license
    // with both gives a Hyperlink.
    cellValueFactory = Callback { SimpleObjectProperty(it.value.moduleLicense?.let { name -> it.value.moduleLicenseUrl?.let { url -> Hyperlink(name).apply { tooltip = DefaultTooltip(url); onAction = EventHandler { hostServices.showDocument(url) } } } ?: Text(name) }) }
    comparator = Comparator { o1, o2 -> o1.text().compareTo(o2.text(), true) }
    prefWidth = COLUMN_WIDTH_LICENSE.toDouble()
  }
  private val table = TableView<Dependency>().apply {
    columns.addAll(nameColumn, versionColumn, licenseColumn)
    // The dependencies are copied into a new observable list, so sorting the table reorders that
    // copy and leaves deps unchanged.
    items = FXCollections.observableArrayList(deps)
  }

  init {
    initOwner(Utils.getWindow(null))
    // Application-modal blocks input to every window of the app until the dialog closes.
    initModality(Modality.APPLICATION_MODAL)
    // The title follows the header binding on the next line, for example "<window title> -
    // <licenses title> (42)".
    titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
    // deps.size is read once, so the count stays fixed while the dialog is open.
    headerTextProperty().bind(Bindings.concat(bundle.stringBinding("label.LicensesDialogTitle"), " (", deps.size, ")"))
    graphic = SizedFontIcon(FontAwesomeSolid.COPYRIGHT, ICON_SIZE)
    isResizable = false
    JMetro(dialogPane.scene, Style.LIGHT)
    // The project stylesheet is added after JMetro has themed the scene, so it comes later in the
    // scene's stylesheet list.
    dialogPane.scene?.stylesheets?.add(styleSheet)
    dialogPane.content = table
    dialogPane.prefWidth = WIDTH.toDouble()
    (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
  }

  // Shown text of a label or text node, empty for anything else.
  private fun Node.text(): String = when (this) {
    is Labeled -> text
    is Text -> text
    else -> null
  } ?: ""

  /**
   * Sizes are in pixels. The three column widths add up to 850, which fits within the 900-pixel
   * dialog.
   */
  companion object {
    private const val WIDTH = 900
    private const val ICON_SIZE = 32
    private const val COLUMN_WIDTH_NAME = 350
    private const val COLUMN_WIDTH_VERSION = 200
    private const val COLUMN_WIDTH_LICENSE = 300
  }
}
