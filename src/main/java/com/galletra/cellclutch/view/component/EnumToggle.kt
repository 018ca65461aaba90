/*
 * Builds one ToggleButton per enum constant inside an HBox and registers each with the
 * ToggleGroupValue under its constant, so the group's value follows the pressed button. With a
 * bundle, each button's text is bound to a locale-tracking string binding. Its image can switch
 * when the button is selected. A listener on the selected toggle re-selects the previous one, so
 * the group never ends up empty.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.model.MessageBundle
import javafx.beans.binding.Bindings
import javafx.geometry.Insets
import javafx.geometry.Pos
import javafx.scene.control.ToggleButton
import javafx.scene.image.Image
import javafx.scene.image.ImageView
import javafx.scene.layout.HBox
import jfxtras.scene.control.ToggleGroupValue

class EnumToggle<T : Enum<T>>(
    clazz: Class<T>,
    initial: T,
    bundle: MessageBundle?,
    graphics: Map<T, Image>,
    selectedGraphics: Map<T, Image>,
) : ToggleGroupValue<T>() {
    companion object {
        private const val SPACING = 1

        inline fun <reified T : Enum<T>> build(
            initial: T,
            bundle: MessageBundle? = null,
            graphics: Map<T, Image> = emptyMap(),
            selectedGraphics: Map<T, Image> = emptyMap()
        ) = EnumToggle(T::class.java, initial, bundle, graphics, selectedGraphics)
    }

    val box = HBox().apply {
        padding = Insets.EMPTY
        spacing = SPACING.toDouble()
        alignment = Pos.CENTER_LEFT
    }

    /**
     * Declared after box but filled into it only in init, once every button exists.
     */
    private val buttons = clazz.enumConstants.map { t ->
        ToggleButton().apply {
            styleClass.add("toggle-button")
            bundle?.let {
                textProperty().bind(
                    bundle.stringBinding("label.${t.declaringJavaClass.simpleName}.${t.name}")
                )
            }
            // The swapping image needs the constant in both maps; with only graphics it gets a
            // fixed image, and with only selectedGraphics it gets none.
            graphic = graphics[t]?.let { g ->
                selectedGraphics[t]?.let { sg ->
                    ImageView().apply {
                        imageProperty().bind(Bindings.`when`(selectedProperty()).then(sg).otherwise(g))
                    }
                } ?: ImageView(g)
            }
            isSelected = t == initial
            maxHeight = 1.0

            add(this, t)
        }
    }

    init {
        box.children.addAll(buttons)

        // Keep one toggle always selected
        selectedToggleProperty().addListener { _, old, new ->
            if (new == null) {
                old.isSelected = true
            }
        }
    }
}
