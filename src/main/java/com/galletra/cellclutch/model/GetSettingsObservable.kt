/*
 * Keeps a nullable GetCellClutchSettingsReply and notifies the repository's getSettingsObservers
 * with the new value whenever it is assigned.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GetSettingsObservable(
    initialValue: GetCellClutchSettingsReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<GetCellClutchSettingsReply?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: GetCellClutchSettingsReply?,
        newValue: GetCellClutchSettingsReply?
    ) {
        // Observers run in list order; an exception from one stops the loop and propagates to the
        // code that assigned the property.
        for (observer in repository.getSettingsObservers) {
            observer.invoke(newValue)
        }
    }
}
