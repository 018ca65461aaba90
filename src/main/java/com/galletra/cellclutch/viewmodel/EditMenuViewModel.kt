/*
 * Mirrors the settings repository's undo and redo availability into boolean properties and
 * forwards undo and redo calls to it. Each property starts from the repository's current flag,
 * then follows its observer notifications.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettingsRepository

import javafx.beans.property.SimpleBooleanProperty

class EditMenuViewModel(private val settingsRepository: ToolSettingsRepository) {

    val undoActive = SimpleBooleanProperty(settingsRepository.canUndo)
    val redoActive = SimpleBooleanProperty(settingsRepository.canRedo)

    init {
        settingsRepository.canUndoObservers.add { newValue ->
            undoActive.set(newValue)
        }
        settingsRepository.canRedoObservers.add { newValue ->
            redoActive.set(newValue)
        }
    }

    fun undo() = settingsRepository.undo()
    fun redo() = settingsRepository.redo()
}
