/*
 * Holds the latest GetToolIdentReply, or null, and forwards each assigned value to the
 * repository's toolIdentObservers.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetToolIdentReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GetToolIdentObservable(
    initialValue: GetToolIdentReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<GetToolIdentReply?>(initialValue) {
    /**
     * Only newValue is passed on, so observers cannot tell the previous reply from the call, and
     * reassigning the same reply notifies them again.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: GetToolIdentReply?,
        newValue: GetToolIdentReply?
    ) {
        for (observer in repository.toolIdentObservers)
            observer.invoke(newValue)
    }
}
