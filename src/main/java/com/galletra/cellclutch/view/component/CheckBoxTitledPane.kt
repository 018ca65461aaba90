/*
 * Builds a TitledPane whose title graphic is a CheckBox followed by an asterisk icon that is
 * visible only while the dirty property is true. When no CheckBox is passed, a new one is created
 * and two-way bound to the expanded state, so ticking it opens the pane and collapsing the pane
 * unticks it. A custom Algorithm installed through the internal ParentTraversalEngine API makes
 * keyboard focus move from the title graphic into the content and back out again.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.util.CLECO_ORANGE
import com.galletra.cellclutch.util.jfx

import com.sun.javafx.scene.ParentHelper
import com.sun.javafx.scene.traversal.Algorithm
import com.sun.javafx.scene.traversal.Direction
import com.sun.javafx.scene.traversal.ParentTraversalEngine
import com.sun.javafx.scene.traversal.TraversalContext

import javafx.beans.property.BooleanProperty
import javafx.geometry.Pos
import javafx.scene.Node
import javafx.scene.Parent
import javafx.scene.control.CheckBox
import javafx.scene.control.TitledPane
import javafx.scene.layout.HBox

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * A [TitledPane] with a [CheckBox] instead of a label.
 */
@Suppress("LeakingThis")
class CheckBoxTitledPane @JvmOverloads constructor(
    dirty: BooleanProperty,
    checkBox: CheckBox? = null,
) : TitledPane()
{
    // Focus traversal between the title graphic and the pane content.
    private val algorithm = object : Algorithm {
        override fun select(owner: Node?, dir: Direction?, context: TraversalContext?) =
            when (dir) {
                // Moving backwards from the graphic returns null so focus leaves the pane; from
                // inside the content it steps within the content and falls back to the graphic
                // once no earlier node is found.
                Direction.UP, Direction.LEFT, Direction.PREVIOUS -> {
                    if (owner == graphic) null
                    else context?.selectInSubtree(content as? Parent, owner, dir)
                        ?: graphic.takeIf { it.isFocusTraversable }
                }
                // Moving forward from the graphic enters the first focusable node of the content.
                Direction.DOWN, Direction.RIGHT, Direction.NEXT, Direction.NEXT_IN_LINE -> {
                    if (owner == graphic) context?.selectFirstInParent(content as? Parent)
                    else context?.selectInSubtree(content as? Parent, owner, dir)
                }
                null -> owner
            }

        override fun selectFirst(context: TraversalContext?): Node? =
            if (graphic.isFocusTraversable) graphic else context?.selectFirstInParent(content as? Parent)

        // The last content node is preferred; the graphic is chosen only when the content has
        // none.
        override fun selectLast(context: TraversalContext?): Node? =
            context?.selectLastInParent(content as? Parent)
                ?: graphic.takeIf { it.isFocusTraversable }
    }

    init {
        // The pane itself takes no focus, so traversal lands on the checkbox or the content
        // instead.
        isFocusTraversable = false

        val checkBox = checkBox ?: CheckBox().apply {
            selectedProperty().bindBidirectional(expandedProperty())
            styleClass += "title-pane-check-box"
        }

        val dirtyIcon = SizedFontIcon(FontAwesomeSolid.ASTERISK, DIRTY_ICON_SIZE).apply {
            setIconColor(CLECO_ORANGE.jfx())
            visibleProperty().bind(dirty)
        }

        graphic = HBox(checkBox, dirtyIcon).apply {
            spacing = SPACING.toDouble()
            alignment = Pos.CENTER_LEFT
            prefHeight = TITLE_HEIGHT.toDouble()
        }

        ParentHelper.setTraversalEngine(this, ParentTraversalEngine(this, algorithm))
    }

    companion object {
        private const val TITLE_HEIGHT = 15
        private const val SPACING = 5
        private const val DIRTY_ICON_SIZE = 7
    }
}
