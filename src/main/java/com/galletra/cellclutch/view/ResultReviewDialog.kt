/*
 * Shows a modal, fixed-size information alert that lists tightening results in an eight-column
 * table, with the result count in the header and, when the download was not complete, a warning
 * label under the table. Column headers and most cell texts are bindings on the message bundle, so
 * they follow its current strings. Each result's error is turned into three views: an OK/NOK
 * label, a numeric code and a description key. Kotlin runs the property initializers in
 * declaration order before the init block, so the columns, table and label all exist when init
 * assembles the dialog.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.TighteningResult
import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.view.component.SizedFontIcon
import javafx.beans.binding.Bindings
import javafx.beans.property.SimpleObjectProperty
import javafx.collections.FXCollections
import javafx.scene.control.Alert
import javafx.scene.control.Label
import javafx.scene.control.TableColumn
import javafx.scene.control.TableView
import javafx.scene.image.Image
import javafx.scene.layout.VBox
import javafx.stage.Modality
import javafx.stage.Stage
import javafx.util.Callback
import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style
import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * The results list fills the table, and complete decides whether the incomplete-download warning
 * is added.
 */
class ResultReviewDialog(bundle: MessageBundle, results: List<TighteningResult>, complete: Boolean) :
	FlatAlert(Alert.AlertType.INFORMATION) {

	companion object {
		private const val WIDTH = 1220
		private const val ICON_SIZE = 32
		private const val COLUMN_WIDTH_S = 120
		private const val COLUMN_WIDTH_M = 150
		private const val COLUMN_WIDTH_L = 175
		private const val COLUMN_WIDTH_XL = 430
	}

	/**
	 * requireNotNull makes construction fail at once if the stylesheet resource is not on the
	 * classpath.
	 */
	private val styleSheet: String = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

	/**
	 * use closes each stream once the Image has read it.
	 */
	private val icon16: Image = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
	private val icon32: Image = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

	private val downloadIncompleteLabel: Label = Label().apply {
		textProperty().bind(bundle.stringBinding("label.DownloadIncomplete"))
		styleClass.add("warn-text")
	}

	private val totalRundownCounterColumn = TableColumn<TighteningResult, UInt>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.TotalRundownCounter"))
		cellValueFactory = Callback { SimpleObjectProperty(it.value.totalRundownCounter) }
		prefWidth = COLUMN_WIDTH_L.toDouble()
	}

	private val maxSpeedColumn = TableColumn<TighteningResult, Short>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.MaxSpeed"))
		cellValueFactory = Callback { SimpleObjectProperty(it.value.maxSpeed) }
		prefWidth = COLUMN_WIDTH_L.toDouble()
	}

	private val okNokColumn = TableColumn<TighteningResult, String>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.OkNok"))
		// Only the error values named below get a label; any other value, such as UNKNOWN, gets an
		// empty property and so a blank cell.
		cellValueFactory = Callback {
			when (it.value.error) {
				ToolError.OK -> bundle.stringBinding("label.Ok")
				ToolError.BATCH_OK -> bundle.stringBinding("label.BatchOk")
				ToolError.BATCH_NOK -> bundle.stringBinding("label.BatchNok")
				ToolError.BATCH_TIMEOUT -> bundle.stringBinding("label.BatchTimeout")
				ToolError.DURATION_EXCEEDED, ToolError.ANGLE_EXCEEDED, ToolError.CLUTCH_FWD_1, ToolError.CLUTCH_FWD_2,
				ToolError.CLUTCH_FWD_3, ToolError.CLUTCH_FWD_4, ToolError.CLUTCH_FWD_5, ToolError.CLUTCH_FWD_AFTER,
				ToolError.CLUTCH_REV_1, ToolError.CLUTCH_REV_2, ToolError.CLUTCH_REV_3, ToolError.CLUTCH_REV_4,
				ToolError.CLUTCH_REV_5, ToolError.CLUTCH_REV_AFTER, ToolError.CROSS_THREAD_DETECTION,
				ToolError.TRIGGER_RELEASED, ToolError.NOK -> bundle.stringBinding("label.Nok")
				else -> SimpleObjectProperty<String>()
			}
		}
		prefWidth = COLUMN_WIDTH_S.toDouble()
	}

	private val errorCodeColumn = TableColumn<TighteningResult, UShort?>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.ErrorCode"))
		cellValueFactory = Callback {
			SimpleObjectProperty(
				when (it.value.error) {
					// Summary outcomes show no code; UNKNOWN shows the raw code stored on the
					// result, and every other error shows its enum id.
					ToolError.BATCH_TIMEOUT, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.OK, ToolError.NOK -> null
					ToolError.UNKNOWN -> it.value.errorCode
					else -> it.value.error.id
				}
			)
		}
		prefWidth = COLUMN_WIDTH_M.toDouble()
	}

	private val errorDescriptionColumn = TableColumn<TighteningResult, String>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.ErrorDescription"))
		cellValueFactory = Callback {
			when (it.value.error) {
				// The key is built from the enum's simple name and constant name, so CLUTCH_FWD_1
				// looks up "message.ToolError.CLUTCH_FWD_1".
				ToolError.BATCH_TIMEOUT, ToolError.BATCH_OK, ToolError.BATCH_NOK, ToolError.OK, ToolError.NOK -> SimpleObjectProperty()
				else -> bundle.stringBinding("message.${ToolError::class.simpleName}.${it.value.error.name}")
			}
		}
		prefWidth = COLUMN_WIDTH_XL.toDouble()
	}

	private val batchStatusColumn = TableColumn<TighteningResult, String>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.BatchStatus"))
		cellValueFactory = Callback {
			// A result with no batch status gets an empty property and a blank cell.
			it.value.batchStatus?.run { bundle.stringBinding("message.${BatchStatus::class.simpleName}.$name") }
				?: SimpleObjectProperty()
		}
		prefWidth = COLUMN_WIDTH_S.toDouble()
	}

	private val batchCounterColumn = TableColumn<TighteningResult, UByte>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.BatchCounter"))
		cellValueFactory = Callback { SimpleObjectProperty(it.value.batchCounter) }
		prefWidth = COLUMN_WIDTH_L.toDouble()
	}

	private val batchSizeColumn = TableColumn<TighteningResult, UByte>().apply {
		textProperty().bind(bundle.stringBinding("tableColumn.BatchSize"))
		cellValueFactory = Callback { SimpleObjectProperty(it.value.batchSize) }
		prefWidth = COLUMN_WIDTH_L.toDouble()
	}

	private val table = TableView<TighteningResult>().apply {
		columns.addAll(
			totalRundownCounterColumn,
			maxSpeedColumn,
			okNokColumn,
			errorCodeColumn,
			errorDescriptionColumn,
			batchStatusColumn,
			batchCounterColumn,
			batchSizeColumn
		)

		// The table gets a new observable list built from results.
		items = FXCollections.observableArrayList(results)
	}

	init {

		//dialog
		initOwner(Utils.getWindow(null))
		initModality(Modality.APPLICATION_MODAL)
		// The title ends with the header text, so it follows the header binding set just below,
		// for example "<window title> - <review title> (12)".
		titleProperty().bind(
			Bindings.concat(
				bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()
			)
		)
		// The count is fixed when the dialog is built, e.g. 12 results give " (12)".
		headerTextProperty().bind(bundle.stringBinding("label.ResultReviewDialogTitle").concat(" (${results.size})"))

		graphic = SizedFontIcon(FontAwesomeSolid.POLL_H, ICON_SIZE)

		isResizable = false

		// The safe calls mean that if the pane has no scene yet, the stylesheet and window icons
		// are skipped.
		JMetro(dialogPane.scene, Style.LIGHT)
		dialogPane.scene?.stylesheets?.add(styleSheet)

		dialogPane.content = if (complete) table else VBox(table, downloadIncompleteLabel)

		// The window icons are set only when the scene's window is a Stage.
		dialogPane.prefWidth = WIDTH.toDouble()
		(dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)
	}
}
