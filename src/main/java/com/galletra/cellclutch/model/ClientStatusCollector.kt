package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.toToolError
import com.galletra.lwcomm.Client
import com.galletra.lwcomm.msg.GetStatusReply
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class ClientStatusCollector(
        private val lastToolError: Ref.ObjectRef<ToolError?>,
        private val repository: LiveWireRepository,
        private val client: Client
) : FlowCollector<GetStatusReply> {
    /**
     * Emits an event only when the mapped tool state differs from the last one; null or unmapped
     * flags leave lastToolError untouched, and non-error states are stored so a repeated error is
     * reported again.
     */
    override suspend fun emit(statusReply: GetStatusReply) {
        statusReply.flags?.toUShort()?.toToolError()?.let {
            if (it != lastToolError.element) {
                lastToolError.element = it
                if (it.isError) {
                    repository.infoEventFlow.emit(ToolStatusErrorEvent(client.connectionDescription, it))
                    logger.error("Error on Tool ", it.toString())
                }
            }
        }
    }
}
