/*
 * Keeps a nullable SetCellClutchSettingsReply and calls each of the repository's
 * setSettingsObservers with the newly assigned value.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.SetCellClutchSettingsReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SetSettingsObservable(
    initialValue: SetCellClutchSettingsReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<SetCellClutchSettingsReply?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: SetCellClutchSettingsReply?,
        newValue: SetCellClutchSettingsReply?
    ) {
        // The repository's list is read at notification time, so observers registered before an
        // assignment receive it.
        for (observer in repository.setSettingsObservers)
            observer.invoke(newValue)
    }
}
