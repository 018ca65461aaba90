/*
 * Holds one serializable set of general device options, each starting at its enum's DEFAULT
 * constant, and can produce independent copies for editing.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.Brake
import com.galletra.cellclutch.model.enums.Buzzer
import com.galletra.cellclutch.model.enums.EnableRotation
import com.galletra.cellclutch.model.enums.OperationMode
import com.galletra.cellclutch.model.enums.RevOkNokIndication
import com.galletra.cellclutch.model.enums.SlowStart
import com.galletra.cellclutch.model.enums.StatusLight
import com.galletra.cellclutch.model.enums.WorkLight

import kotlinx.serialization.Serializable

 /**
  * Every property is a var, so two holders of the same instance see each other's changes unless
  * one works on a clone.
  */
 @Serializable
 data class GeneralSettings(
     var operationMode: OperationMode = OperationMode.DEFAULT,
     var workLight: WorkLight = WorkLight.DEFAULT,
     var buzzer: Buzzer = Buzzer.DEFAULT,
     var brake: Brake = Brake.DEFAULT,
     var slowStart: SlowStart = SlowStart.DEFAULT,
     var statusLight: StatusLight = StatusLight.DEFAULT,
     var enableRotation: EnableRotation = EnableRotation.DEFAULT,
     var revOkNokIndication: RevOkNokIndication = RevOkNokIndication.DEFAULT
 ) : Cloneable {
     /**
      * Uses the data-class copy() instead of Object.clone, so it returns a GeneralSettings with
      * the same enum values; reassigning a property on either object afterwards leaves the other
      * unchanged.
      */
     public override fun clone() = copy()
 }
