/*
 * Stacks the menu-and-content layout under a centered busy spinner, with both driven by the view
 * model's active flag. While the flag is false, the spinner shows and the whole layout, menu
 * included, is disabled.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.viewmodel.MainPaneViewModel
import javafx.scene.control.ProgressIndicator
import javafx.scene.layout.BorderPane
import javafx.scene.layout.StackPane

/**
 * The root pane holding the menu bar, the content and a busy indicator.
 */
class MainPane(
  menu: MainMenuBar,
  content: ContentPane,
  mainPaneViewModel: MainPaneViewModel
) : StackPane() {

  /**
   * The max size stops the StackPane from stretching the spinner across the whole pane.
   */
  private val indicator = ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS).apply {
    maxHeight = INDICATOR_SIZE.toDouble()
    maxWidth = INDICATOR_SIZE.toDouble()
    visibleProperty().bind(mainPaneViewModel.active.not())
  }
  private val borderPane = BorderPane(content).apply {
    top = menu
    disableProperty().bind(mainPaneViewModel.active.not())
  }

  init {
    // Children added later are drawn on top, so the indicator covers the layout.
    children.addAll(borderPane, indicator)
  }

  companion object {
    private const val INDICATOR_SIZE = 48
  }
}
