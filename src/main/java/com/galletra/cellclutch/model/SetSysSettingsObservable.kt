/*
 * Stores a nullable SetSysSettingsReply and forwards each newly assigned value to every observer
 * in the repository's setSysSettingsObservers.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.SetSysSettingsReply
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SetSysSettingsObservable(
    initialValue: SetSysSettingsReply?,
    private val repository: LiveWireRepository
) :
    ObservableProperty<SetSysSettingsReply?>(initialValue) {
    /**
     * oldValue is ignored, so observers get only the reply just set, including null when the
     * property is cleared.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldValue: SetSysSettingsReply?,
        newValue: SetSysSettingsReply?
    ) {
        for (observer in repository.setSysSettingsObservers)
            observer.invoke(newValue)
    }
}
