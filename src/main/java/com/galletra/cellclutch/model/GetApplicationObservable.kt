/*
 * Keeps the last GetCellClutchApplicationReply, possibly null, and after each assignment hands it
 * to every observer in the repository's getApplicationObservers list.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetCellClutchApplicationReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GetApplicationObservable(
    initialValue: GetCellClutchApplicationReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<GetCellClutchApplicationReply?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: GetCellClutchApplicationReply?,
        newValue: GetCellClutchApplicationReply?
    ) {
        // The list is fetched from the repository on each change, so observers registered later
        // still receive updates.
        for (observer in repository.getApplicationObservers)
            observer.invoke(newValue)
    }
}
