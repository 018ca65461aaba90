/*
 * Keeps a nullable GetWlanExReply and passes every newly assigned value to each observer in the
 * repository's getWlanObservers.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetWlanExReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GetWlanExObservable(
    initialValue: GetWlanExReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<GetWlanExReply?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: GetWlanExReply?,
        newValue: GetWlanExReply?
    ) {
        // A null assignment is forwarded as null, so each observer must handle a cleared reply.
        for (observer in repository.getWlanObservers)
            observer.invoke(newValue)
    }
}
