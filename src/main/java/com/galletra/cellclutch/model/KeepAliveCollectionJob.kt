/*
 * Collects the client's keep-alive status flow with a KeepAliveCollector until the flow ends; a
 * null client or flow returns at once.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.lwcomm.Client
import kotlin.jvm.internal.Ref

internal class KeepAliveCollectionJob(
    private val client: Client?,
    private val repository: LiveWireRepository,
) {
    suspend operator fun invoke() {
        // Starts null and is shared with the collector, so only changes are reported.
        val lastToolError = Ref.ObjectRef<ToolError?>()
        client?.also {
            it.keepAliveFlow?.collect(KeepAliveCollector(lastToolError, repository, it))
        }
    }
}
