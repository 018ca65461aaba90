/*
 * Builds the forward application settings view on top of AppSettings by stacking the inherited
 * phase panes, a tightening phase pane and the after-clutch pane in one VBox. The tightening pane
 * is locked: its title check box is always selected and ignores the mouse, and the pane is forced
 * to stay expanded with mouse events on its title swallowed. As a result, the user can neither
 * uncheck nor collapse it.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.CheckBoxTitledPane
import com.galletra.cellclutch.view.component.UnarmedCheckBox
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.ForwardApplicationSettingsViewModel
import javafx.application.Platform
import javafx.beans.property.SimpleBooleanProperty
import javafx.geometry.Insets
import javafx.scene.input.MouseEvent
import javafx.scene.layout.VBox

class ForwardApplicationSettings(
    bundle: MessageBundle,
    applicationSettingsViewModel: ForwardApplicationSettingsViewModel,
    toolActions: ToolActions
) :
    AppSettings(
        bundle,
        applicationSettingsViewModel,
        toolActions,
        "label.ForwardApplicationSettings"
    ) {

    /**
     * The filter consumes every mouse event before it reaches the box, and disabling focus
     * traversal keeps keyboard focus off it, so it always stays selected.
     */
    private val unarmedCheckBox: UnarmedCheckBox = UnarmedCheckBox().apply {
        styleClass.add("title-pane-check-box")
        isSelected = true
        isFocusTraversable = false
        addEventFilter(MouseEvent.ANY) { it.consume() }
    }

    override val tighteningPhasePane: CheckBoxTitledPane =
        CheckBoxTitledPane(SimpleBooleanProperty(), unarmedCheckBox).apply {
            content = TighteningPhaseSettingsPane(
                bundle,
                applicationSettingsViewModel.tighteningPhase,
                toolActions
            )
            styleClass.add("forward-tightening-pane")
            textProperty().bind(bundle.stringBinding("label.TighteningPhase"))
            isExpanded = true
            // The tightening phase pane always stays expanded
            expandedProperty().addListener { _, _, _ ->
                expandedProperty().set(true)
            }
            // The title node is looked up on a later FX thread run, after the pane's skin has had
            // a chance to build it; if it is still absent, the safe call adds no filter.
            Platform.runLater {
                lookup(".title")?.addEventFilter(MouseEvent.ANY) { it.consume() }
            }
        }

    init {
        // The order here is the top-to-bottom order on screen, with the tightening pane between
        // phase 5 and after-clutch.
        content = VBox(
            phase1Pane,
            phase2Pane,
            phase3Pane,
            phase4Pane,
            phase5Pane,
            tighteningPhasePane,
            afterClutchPane
        ).apply {
            spacing = SPACING.toDouble()
            padding = Insets(PADDING.toDouble())
        }
    }
}
