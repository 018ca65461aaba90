/*
 * Holds a nullable SetWlanExReply and, after every assignment, invokes each observer in the
 * repository's setWlanObservers with the new value.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.SetWlanExReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SetWlanExObservable(
    initialValue: SetWlanExReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<SetWlanExReply?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: SetWlanExReply?,
        newValue: SetWlanExReply?
    ) {
        // Observers are called in list order; if none are registered the assignment only stores
        // the value.
        for (observer in repository.setWlanObservers)
            observer.invoke(newValue)
    }
}
