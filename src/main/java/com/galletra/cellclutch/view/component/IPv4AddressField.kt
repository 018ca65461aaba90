/*
 * Edits an IPv4 address as four 0–255 spinners with small dot icons between them. An edit in a
 * spinner rebuilds valueProperty with only that segment replaced. A change to valueProperty is
 * pushed back into every spinner. The inequality checks in both listeners keep this two-way sync
 * from looping.
 */
package com.galletra.cellclutch.view.component

import com.galletra.cellclutch.viewmodel.intoRange
import inet.ipaddr.ipv4.IPv4Address
import inet.ipaddr.ipv4.IPv4AddressSegment
import javafx.application.Platform
import javafx.beans.property.SimpleObjectProperty
import javafx.geometry.Pos
import javafx.scene.layout.HBox
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class IPv4AddressField: HBox() {
    companion object{
        private const val DOT_SIZE = 3
        private const val MIN = 0
        private const val MAX = 255
        private const val SPACING = 5
        private const val PART_WIDTH = 50
        private val PARTS = 0..3
    }
    
    private val parts = PARTS.map { part(it) }
    val valueProperty = SimpleObjectProperty(IPv4Address(0))
    
    init {
        // When a spinner edit sets the address, updateParts writes back the same segment values,
        // so no spinner listener fires a second change.
        valueProperty.addListener { _, old, new -> if (old != new) updateParts() }
        parts.forEachIndexed { index, part ->
            children += part
            // Dots go only between neighbouring parts, so four parts get three dots.
            if (index != parts.size - 1) children += dot()
            
        }
        
        spacing = SPACING.toDouble()
        alignment = Pos.BOTTOM_LEFT
        
    }
    
    private fun part(index: Int): IntSpinner {
        return IntSpinner(MIN, MAX).apply iSpinner@{
            styleClass.clear()
            prefWidth = PART_WIDTH.toDouble()
            
            // Rebuild the address with this part's segment replaced
            valueProperty().addListener { _, oldValue, newValue ->
                if (oldValue != newValue) {
                    valueProperty.value = IPv4Address(valueProperty.value.segments.mapIndexed { i, segment ->
                        IPv4AddressSegment(if (index == i) newValue.intoRange(MIN to MAX) else segment.segmentValue)
                    }.toTypedArray())
                }
            }
            
            // runLater puts selectAll after the focus handling, so the whole segment text is
            // selected when the spinner gains focus.
            focusedProperty().addListener { _, _, newValue ->
                if (newValue) Platform.runLater { this@iSpinner.editor.selectAll() }
            }
            
        }
    }
    
    private fun dot() = SizedFontIcon(FontAwesomeSolid.CIRCLE, DOT_SIZE)
    
    private fun updateParts() {
        parts.forEachIndexed { i, part ->
            part.valueFactory.value = valueProperty.value.segments[i].segmentValue
        }
    }
    
}
