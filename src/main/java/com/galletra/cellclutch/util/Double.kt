/*
 * Scales a fraction to a whole percentage, so 0.256 becomes 26.
 */
package com.galletra.cellclutch.util

import kotlin.math.roundToInt

private const val ONE_HUNDRED = 100

fun Double.toPercent() = (this * ONE_HUNDRED).roundToInt()
