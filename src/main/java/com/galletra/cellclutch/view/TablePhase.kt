/*
 * Immutable record of one table phase: label, speed, optional angle and duration.
 */
package com.galletra.cellclutch.view

internal data class TablePhase(val label: String, val speed: Int, val angle: Int? = null, val duration: Int? = null)
