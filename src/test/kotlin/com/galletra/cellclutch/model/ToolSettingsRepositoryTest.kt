/*
 * Checks that ToolSettingsRepository.save accepts both styles of update lambda and keeps the
 * result of each.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.WorkLight
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.json.Json

class ToolSettingsRepositoryTest {
    @Test
    fun `save keeps both in-place edits and returned copies`() {
        val repository = ToolSettingsRepository(Json, MutableSharedFlow())
        repository.save { it.generalSettings.workLight = WorkLight.DIM }
        // The first lambda changes the settings in place, while this one returns a new copy. This
        // second save must not drop the first edit.
        repository.save { it.copy(wifiSettings = it.wifiSettings.copy(ssid = "workshop")) }
        assertEquals(WorkLight.DIM, repository.currentSettings.generalSettings.workLight)
        assertEquals("workshop", repository.currentSettings.wifiSettings.ssid)
    }
}
