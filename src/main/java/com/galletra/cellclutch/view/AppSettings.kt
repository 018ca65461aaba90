/*
 * Builds a fixed-height, non-collapsible settings section holding one checkbox-headed pane per
 * phase of the application settings view model. Those are five numbered phases, an after-clutch
 * phase, and a tightening phase that each subclass supplies. Every non-tightening pane wraps a
 * NonTighteningPhaseSettingsPane for its phase and takes its label from the bundle. Its expanded
 * state is tied both ways to the phase's active flag, so expanding or collapsing a pane turns that
 * phase on or off. No content is set on the section here, so the panes appear only where a
 * subclass places them.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.view.component.CheckBoxTitledPane
import com.galletra.cellclutch.view.util.ToolActions
import com.galletra.cellclutch.viewmodel.ApplicationSettingsViewModel
import javafx.scene.control.TitledPane

/**
 * Sealed, so every variant lives in this package and module, and a when over AppSettings can be
 * exhaustive. Each variant must supply tighteningPhasePane.
 */
sealed class AppSettings(
    bundle: MessageBundle,
    applicationSettingsViewModel: ApplicationSettingsViewModel,
    toolActions: ToolActions,
    titleKey: String,
) : TitledPane() {

    /**
     * The header checkbox receives activeDirty, while the expanded state below binds to active.
     * These are two distinct properties of the same phase.
     */
    protected val phase1Pane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.phase1.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.phase1, toolActions)
        textProperty().bind(bundle.stringBinding("label.Phase1"))
        // bindBidirectional first copies the view model's active value into expandedProperty, so
        // the initial expansion shows the stored setting. Later changes on either side then
        // propagate to the other.
        expandedProperty().bindBidirectional(applicationSettingsViewModel.phase1.active)
    }

    protected val phase2Pane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.phase2.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.phase2, toolActions)
        textProperty().bind(bundle.stringBinding("label.Phase2"))
        expandedProperty().bindBidirectional(applicationSettingsViewModel.phase2.active)
    }

    protected val phase3Pane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.phase3.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.phase3, toolActions)
        textProperty().bind(bundle.stringBinding("label.Phase3"))
        expandedProperty().bindBidirectional(applicationSettingsViewModel.phase3.active)
    }

    protected val phase4Pane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.phase4.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.phase4, toolActions)
        textProperty().bind(bundle.stringBinding("label.Phase4"))
        expandedProperty().bindBidirectional(applicationSettingsViewModel.phase4.active)
    }

    protected val phase5Pane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.phase5.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.phase5, toolActions)
        textProperty().bind(bundle.stringBinding("label.Phase5"))
        expandedProperty().bindBidirectional(applicationSettingsViewModel.phase5.active)
    }

    /**
     * Each variant provides its own tightening pane. Base initializers run before subclass ones,
     * and nothing in this class reads the pane during construction.
     */
    protected abstract val tighteningPhasePane: CheckBoxTitledPane

    /**
     * Follows the same construction as the numbered phases, with the after-clutch phase and its
     * own label key.
     */
    protected val afterClutchPane: CheckBoxTitledPane = CheckBoxTitledPane(applicationSettingsViewModel.afterClutchPhase.activeDirty).apply {
        content = NonTighteningPhaseSettingsPane(bundle, applicationSettingsViewModel.afterClutchPhase, toolActions)
        textProperty().bind(bundle.stringBinding("label.AfterClutchPhase"))
        expandedProperty().bindBidirectional(applicationSettingsViewModel.afterClutchPhase.active)

    }

    init {
        styleClass.add("section")
        textProperty().bind(bundle.stringBinding(titleKey))
        // The outer pane cannot collapse and takes no focus, so keyboard traversal skips its
        // header and moves on to the phase panes inside it.
        isCollapsible = false
        isFocusTraversable = false
        // The preferred height is fixed at 654 pixels here, however many inner phase panes are
        // expanded.
        prefHeight = HEIGHT.toDouble()
    }

    companion object {
        const val HEIGHT = 654
        const val SPACING = 3
        const val PADDING = 3
    }
}
