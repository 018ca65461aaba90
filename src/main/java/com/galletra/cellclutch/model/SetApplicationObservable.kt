/*
 * Holds the latest SetCellClutchApplicationReply, possibly null, and reports each assignment to
 * every observer in the repository's setApplicationObservers.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.SetCellClutchApplicationReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SetApplicationObservable(
    initialValue: SetCellClutchApplicationReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<SetCellClutchApplicationReply?>(initialValue) {
    /**
     * Runs after the value is stored; with no beforeChange override every assignment is accepted
     * and then announced, even an unchanged one.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: SetCellClutchApplicationReply?,
        newValue: SetCellClutchApplicationReply?
    ) {
        for (observer in repository.setApplicationObservers)
            observer.invoke(newValue)
    }
}
