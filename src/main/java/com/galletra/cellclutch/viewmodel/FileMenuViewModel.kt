/*
 * Loads and saves tool settings by moving the repository's serialized text to and from a chosen
 * file.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.ToolSettingsRepository
import java.io.File

class FileMenuViewModel(private val settingsRepository: ToolSettingsRepository) {
    fun open(file: File) = settingsRepository.deserialize(file.readText())
    fun saveAs(file: File) = file.writeText(settingsRepository.serialize())
}
