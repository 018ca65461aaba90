package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettingsRepository

/**
 * Persists a new note text and flags the note as dirty.
 */
internal class NoteChangeHandler(
    private val settingsRepository: ToolSettingsRepository,
    private val viewModel: ProductInformationViewModel
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        settingsRepository.save(NoteSaveCallback(newValue))
        // Set on every call after the save request, even when the text is unchanged.
        viewModel.noteDirty.value = true
    }
}
