/*
 * A chart phase pairs a speed with its display label.
 */
package com.galletra.cellclutch.view

internal data class ChartPhase(val speed: Int, val phaseLabel: String)
