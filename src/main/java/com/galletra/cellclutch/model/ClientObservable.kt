package com.galletra.cellclutch.model

import com.galletra.cellclutch.util.logOnError
import com.galletra.lwcomm.Client
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch

class ClientObservable(initialValue: Client?, private val repository: LiveWireRepository) :
    ObservableProperty<Client?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Client?, newValue: Client?) {
        // Observers run first and also get null; one that throws skips both setup launches below.
        for (observer in repository.clientObservers)
            observer.invoke(newValue)
        // Null skips setup; the two jobs are launched independently, with no order between them.
        logOnError(
            repository.scope.launch { newValue?.let { clientSetup2(it, repository) } },
            logger
        )
        logOnError(
            repository.scope.launch { newValue?.let { clientSetup3(it, repository) } },
            logger
        )
    }
}
