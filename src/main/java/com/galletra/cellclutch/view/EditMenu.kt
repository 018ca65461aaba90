/*
 * Builds the localized Edit menu with Undo and Redo items: their labels follow the message bundle,
 * their enabled state follows the view model's undoActive and redoActive flags, and a click or the
 * Ctrl+Z / Ctrl+Y shortcut calls the view model's undo or redo.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.viewmodel.EditMenuViewModel
import javafx.scene.control.Menu
import javafx.scene.control.MenuItem
import javafx.scene.input.KeyCombination
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class EditMenu : Menu {

    private val bundle: MessageBundle
    private val undo: MenuItem
    private val redo: MenuItem

    constructor(bundle: MessageBundle, viewModel: EditMenuViewModel) {
        this.bundle = bundle

        undo = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.Undo"))
            graphic = SizedFontIcon(FontAwesomeSolid.UNDO)
            // Bound to the negation, so the item stays disabled exactly while undoActive is false,
            // and the binding keeps it in step without extra listeners.
            disableProperty().bind(viewModel.undoActive.not())
            accelerator = KeyCombination.keyCombination("Ctrl+z")
            setOnAction { viewModel.undo() }
        }

        redo = MenuItem().apply {
            textProperty().bind(bundle.stringBinding("label.Redo"))
            graphic = SizedFontIcon(FontAwesomeSolid.REDO)
            disableProperty().bind(viewModel.redoActive.not())
            accelerator = KeyCombination.keyCombination("Ctrl+y")
            setOnAction { viewModel.redo() }
        }

        textProperty().bind(bundle.stringBinding("label.Edit"))
        items.addAll(undo, redo)
    }
}
