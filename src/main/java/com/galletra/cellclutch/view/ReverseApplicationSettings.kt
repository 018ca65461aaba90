/*
 * Builds the reverse-direction settings page on top of AppSettings: it creates the
 * tightening-phase pane and stacks it with the phase and after-clutch panes into a spaced, padded
 * column.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.CheckBoxTitledPane
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.ReverseApplicationSettingsViewModel
import javafx.geometry.Insets
import javafx.scene.layout.VBox

class ReverseApplicationSettings(
	bundle: MessageBundle,
	applicationSettingsViewModel: ReverseApplicationSettingsViewModel,
	toolActions: ToolActions
) : AppSettings(bundle, applicationSettingsViewModel, toolActions, "label.ReverseApplicationSettings") {

	override val tighteningPhasePane: CheckBoxTitledPane

	init {

		// The checkbox follows activeDirty, while expansion is two-way bound to active, so opening
		// or closing the pane switches the phase on or off.
		tighteningPhasePane = CheckBoxTitledPane(applicationSettingsViewModel.tighteningPhase.activeDirty).apply {
			content = TighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.tighteningPhase, toolActions)
			styleClass.add("reverse-tightening-pane")
			textProperty().bind(bundle.stringBinding("label.TighteningPhase"))
			expandedProperty().bindBidirectional(applicationSettingsViewModel.tighteningPhase.active)
		}

		// The order of this list is the order on screen: phases 1 to 5, then tightening, then
		// after-clutch.
		content = VBox(phase1Pane, phase2Pane, phase3Pane, phase4Pane, phase5Pane, tighteningPhasePane, afterClutchPane)
			.apply {
				spacing = SPACING.toDouble()
				padding = Insets(PADDING.toDouble())
			}
	}

}
