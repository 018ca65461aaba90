/*
 * Feeds a service-information view from three sources: stored tool settings, tool ident replies
 * and settings replies. Each source is registered as an observer in init and routed to its own
 * updateValues overload. The ident reply fills the read-only counters and the repair date. The two
 * warning defaults come both from stored settings and from the device settings reply, and user
 * edits to them are saved back to the settings repository.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.LiveWireRepository
import com.galletra.cellclutch.model.ToolSettings
import com.galletra.cellclutch.model.ToolSettingsRepository
import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import com.galletra.lwcomm.msg.GetToolIdentReply
import javafx.beans.property.SimpleIntegerProperty
import javafx.beans.property.SimpleObjectProperty
import org.threeten.extra.YearWeek

class ServiceInformationViewModel(
		settingsRepository: ToolSettingsRepository,
		lwRepository: LiveWireRepository
) {
	// read only
	val repairDate = SimpleObjectProperty<YearWeek>()
	val tcTotal = SimpleIntegerProperty()
	val tcClutch = SimpleIntegerProperty()
	val tcService = SimpleIntegerProperty()
	val serviceCounter = SimpleIntegerProperty()

	// read & write
	val serviceWarningDefault = SimpleIntegerProperty()
			.asObject()
			.onChange { newValue ->
				settingsRepository.save {
					it.serviceSettings.serviceWarningDefault = newValue
				}
			}
	val calibrationWarningDefault = SimpleIntegerProperty()
			.asObject()
			.onChange { newValue ->
				settingsRepository.save {
					it.serviceSettings.calibrationWarningDefault = newValue
				}
			}

	init {
		// Observers are added before the first load, so later settings changes keep the properties
		// in step. The lwRepository sources get no initial load here and fill in only when a reply
		// arrives.
		settingsRepository.currentSettingsObservers.add { updateValues(it) }
		updateValues(settingsRepository.currentSettings)
		lwRepository.toolIdentObservers.add { updateValues(it) }
		lwRepository.getSettingsObservers.add { updateValues(it) }
	}

	private fun updateValues(settings: ToolSettings) {
		serviceWarningDefault.setOnChange(settings.serviceSettings.serviceWarningDefault)
		calibrationWarningDefault.setOnChange(settings.serviceSettings.calibrationWarningDefault)
	}

	private fun updateValues(toolIdentReply: GetToolIdentReply?) {
		if (toolIdentReply != null) {
			repairDate.setOnChange(toolIdentReply.repDate)
			// A missing counter shows as 0, and a null reply leaves every value as it was.
			tcTotal.setOnChange(toolIdentReply.tcTotal?.toInt() ?: 0)
			tcClutch.setOnChange(toolIdentReply.tcClutch?.toInt() ?: 0)
			tcService.setOnChange(toolIdentReply.tcService?.toInt() ?: 0)
			serviceCounter.setOnChange(toolIdentReply.serviceCounter?.toInt() ?: 0)
		}
	}

	private fun updateValues(settingsReply: GetCellClutchSettingsReply?) {
		if (settingsReply != null) {
			serviceWarningDefault.setOnChange(settingsReply.serviceWarningDefault?.toInt() ?: 0)
			calibrationWarningDefault.setOnChange(settingsReply.calibrationWarningDefault?.toInt() ?: 0)
		}
	}
}
