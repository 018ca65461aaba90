@file:JvmName("AppSettingsGraphDialogKt")

package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.PhaseCondition
import com.galletra.cellclutch.model.enums.Rotation
import com.galletra.cellclutch.viewmodel.NonTighteningPhaseViewModel
import com.galletra.cellclutch.viewmodel.TighteningPhaseViewModel

internal fun NonTighteningPhaseViewModel.toChartPhase(label: String, bundle: MessageBundle): ChartPhase {
    // Reverse shows as negative speed: speed 300 with any rotation other than FWD becomes -300.
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    val condition = condition.value
    val data = when (condition) {
        // Angle has no space before its unit and duration does, e.g. "<label> (90<deg>)" versus
        // "<label> (500 <ms>)".
        PhaseCondition.ANGLE -> "$label (${angle.value}${bundle.getMessage("unit.Degree")})"
        else -> "$label (${duration.value} ${bundle.getMessage("unit.Milliseconds")})"
    }
    return ChartPhase(speed, data)
}

internal fun TighteningPhaseViewModel.toChartPhase(bundle: MessageBundle): ChartPhase {
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    val data = bundle.getMessage("label.TighteningPhaseShort")
    return ChartPhase(speed, data)
}

internal fun NonTighteningPhaseViewModel.toTablePhase(label: String): TablePhase {
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    val condition = condition.value
    // Only the value that matches the condition is kept. The other is null, and both are null for
    // any other condition.
    val angle = when (condition) {
        PhaseCondition.ANGLE -> angle.value
        else -> null
    }
    val duration = when (condition) {
        PhaseCondition.DURATION -> duration.value
        else -> null

    }
    return TablePhase(label, speed, angle, duration)
}

internal fun TighteningPhaseViewModel.toTablePhase(bundle: MessageBundle): TablePhase {
    val label = bundle.getMessage("label.TighteningPhaseShort")
    val speed = when (rotation.value) {
        Rotation.FWD -> speed.value
        else -> -speed.value
    }
    return TablePhase(label, speed)
}
