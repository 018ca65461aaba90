/*
 * Arranges six panes in a three-column grid with 5-pixel gaps: four panes stack down column 0, and
 * the forward and reverse settings each take a full column beside them, all aligned to the top of
 * their cells.
 */
package com.galletra.cellclutch.view

import javafx.geometry.Insets
import javafx.geometry.VPos
import javafx.scene.layout.GridPane

class ContentPane(
    productInfo: ProductInformationPane,
    general: GeneralSettingsPane,
    advanced: AdvancedSettingsPane,
    toolActions: ToolActionsPane,
    forward: ForwardApplicationSettings,
    reverse: ReverseApplicationSettings
) : GridPane() {

    init {
        hgap = GAP.toDouble()
        vgap = GAP.toDouble()
        padding = Insets(0.0, PADDING.toDouble(), PADDING.toDouble(), PADDING.toDouble())

        addColumn(0, productInfo, general, advanced, toolActions)
        // Spanning rows 0 to 3 lets this pane stand as tall as the whole stacked first column.
        add(forward, 1, 0, 1, 4)
        add(reverse, 2, 0, 1, 4)

        setValignment(productInfo, VPos.TOP)
        setValignment(general, VPos.TOP)
        setValignment(advanced, VPos.TOP)
        setValignment(toolActions, VPos.TOP)
        setValignment(forward, VPos.TOP)
        setValignment(reverse, VPos.TOP)
    }

    companion object {
        private const val GAP = 5
        private const val PADDING = 5
    }
}
