/*
 * Stores a nullable PostBluetoothReply and, after each assignment, invokes each of the
 * repository's postBluetoothObservers with the new value.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.PostBluetoothReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PostBluetoothObservable(
    initialValue: PostBluetoothReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<PostBluetoothReply?>(initialValue) {
    /**
     * Observers are called synchronously on the thread that assigned the property, before the
     * assignment returns.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: PostBluetoothReply?,
        newValue: PostBluetoothReply?
    ) {
        for (observer in repository.postBluetoothObservers)
            observer.invoke(newValue)
    }
}
