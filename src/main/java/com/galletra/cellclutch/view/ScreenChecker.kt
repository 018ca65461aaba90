/*
 * Picks the first attached screen that is at least 1280 by 768 and, when none is, shows a blocking
 * alert before returning null.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.toPercent
import java.text.MessageFormat
import javafx.beans.binding.Bindings
import javafx.stage.Screen

class ScreenChecker(private val bundle: MessageBundle) {

	companion object {
		private const val MIN_WIDTH = 1280
		private const val MIN_HEIGHT = 768

		fun findScreen(): Screen? = Screen.getScreens()
			.firstOrNull { it.bounds.width >= MIN_WIDTH && it.bounds.height >= MIN_HEIGHT }

	}

	fun check(): Screen? {
		// The found screen is returned unchanged; the alert appears only when no screen qualifies.
		return findScreen().also { if (it == null) {
			val primary = Screen.getPrimary()
			val msg = bundle.stringBinding("label.ResolutionTooLow")
			AlertDialog(
				bundle, Bindings.createStringBinding(
					{
						// The arguments are the minimum size, the primary screen's size and its
						// output scale as a percent, and the binding recomputes when the message
						// changes.
						MessageFormat.format(
							msg.get(),
							MIN_WIDTH,
							MIN_HEIGHT,
							primary.bounds.width,
							primary.bounds.height,
							primary.outputScaleX.toPercent()
						)
					}, msg
				)
			).showAndWait()
		} }
	}

}
