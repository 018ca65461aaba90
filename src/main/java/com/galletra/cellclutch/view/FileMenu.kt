/*
 * Builds the localized File menu. Open and Save As show a file chooser limited to .ccl files, pass
 * the chosen file to the file-menu view model, and store its folder in the config so the next
 * dialog of the same kind starts there. Preferences opens a new dialog on each click, and Exit
 * shuts down the JavaFX application. The owner menu bar, when set, supplies the window the dialogs
 * attach to.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.viewmodel.FileMenuViewModel
import com.galletra.cellclutch.viewmodel.PreferencesViewModel
import com.uchuhimo.konf.Config
import java.io.File
import javafx.application.Platform
import javafx.scene.control.Menu
import javafx.scene.control.MenuBar
import javafx.scene.control.MenuItem
import javafx.scene.control.SeparatorMenuItem
import javafx.scene.input.KeyCombination
import javafx.stage.FileChooser
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class FileMenu(
    private val bundle: MessageBundle,
    private val conf: Config,
    fileMenuViewModel: FileMenuViewModel,
    preferencesViewModel: PreferencesViewModel
) : Menu() {

    /**
     * Set from outside once the menu is placed in a bar; while it is null, or the bar has no scene
     * yet, the file dialogs open with no owner window.
     */
    var owner: MenuBar? = null

    /**
     * Shared by both dialogs, but a new FileChooser is created on each click, so the filter is
     * added again every time.
     */
    private val extensionFilter: FileChooser.ExtensionFilter
    private val open: MenuItem
    private val saveAs: MenuItem
    private val preferences: MenuItem
    private val exit: MenuItem

    init {
        extensionFilter = FileChooser.ExtensionFilter("CellClutch", "*.ccl")

        open = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.Open"))
            graphic = SizedFontIcon(FontAwesomeSolid.FOLDER_OPEN)
            accelerator = KeyCombination.keyCombination("Ctrl+o")
            setOnAction {
                val fileChooser = FileChooser()
                fileChooser.extensionFilters.add(extensionFilter)

                // Open and Save As each remember their own folder; a stored path that no longer
                // exists or is not a directory is ignored, leaving the chooser at its default
                // location.
                val lastOpenDir: String? = conf[LastValuesSpec.openFileDir]
                if (lastOpenDir != null) {
                    val openDir = File(lastOpenDir)
                    if (openDir.exists() && openDir.isDirectory) fileChooser.initialDirectory = openDir
                }

                val file = fileChooser.showOpenDialog(owner?.scene?.window)

                // A null file means the user cancelled, so nothing is opened and the stored folder
                // stays unchanged.
                if (file != null) {
                    fileMenuViewModel.open(file)
                    // The parent is null for a bare file name with no folder, and then the old
                    // stored folder is kept; choosing /home/u/a.ccl stores /home/u.
                    val newDir = file.parent
                    if (newDir != null) conf[LastValuesSpec.openFileDir] = newDir
                }
            }
        }

        saveAs = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.SaveAs"))
            graphic = SizedFontIcon(FontAwesomeSolid.SAVE)
            accelerator = KeyCombination.keyCombination("Ctrl+s")
            setOnAction {
                val fileChooser = FileChooser()
                fileChooser.extensionFilters.add(extensionFilter)

                val lastSavedDir: String? = conf[LastValuesSpec.saveFileDir]
                if (lastSavedDir != null) {
                    val saveDir = File(lastSavedDir)
                    if (saveDir.exists() && saveDir.isDirectory) fileChooser.initialDirectory = saveDir
                }

                val file = fileChooser.showSaveDialog(owner?.scene?.window)

                if (file != null) {
                    fileMenuViewModel.saveAs(file)
                    val newDir = file.parent
                    if (newDir != null) conf[LastValuesSpec.saveFileDir] = newDir
                }
            }
        }

        preferences = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.Preferences"))
            graphic = SizedFontIcon(FontAwesomeSolid.COG)
            setOnAction { PreferencesDialog(bundle, preferencesViewModel).show() }
        }

        exit = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.Exit"))
            graphic = SizedFontIcon(FontAwesomeSolid.WINDOW_CLOSE)
            accelerator = KeyCombination.keyCombination("Alt+f4")
            setOnAction { Platform.exit() }
        }

        textProperty().bind(bundle.stringBinding("label.File"))
        items.addAll(open, saveAs, SeparatorMenuItem(), preferences, SeparatorMenuItem(), exit)
    }
}
