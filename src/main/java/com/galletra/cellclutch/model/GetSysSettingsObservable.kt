/*
 * Stores a nullable GetSysSettingsReply and, after each write, calls every observer in the
 * repository's getSysSettingsObservers with the value just set.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetSysSettingsReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GetSysSettingsObservable(
    initialValue: GetSysSettingsReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<GetSysSettingsReply?>(initialValue) {
    /**
     * Called by ObservableProperty after the new value is stored, so an observer that reads the
     * property sees newValue.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: GetSysSettingsReply?,
        newValue: GetSysSettingsReply?
    ) {
        for (observer in repository.getSysSettingsObservers)
            observer.invoke(newValue)
    }
}
