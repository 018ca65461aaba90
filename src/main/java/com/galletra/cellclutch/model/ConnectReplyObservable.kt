/*
 * Stores a nullable ConnectReply behind a delegated property and pushes each newly assigned value
 * to the repository's connectReplyObservers.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.ConnectReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ConnectReplyObservable(
    initialValue: ConnectReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<ConnectReply?>(initialValue) {
    /**
     * Runs on every assignment, even when the value is unchanged or null; oldValue is ignored.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: ConnectReply?,
        newValue: ConnectReply?
    ) {
        for (observer in repository.connectReplyObservers)
            observer.invoke(newValue)
    }
}
