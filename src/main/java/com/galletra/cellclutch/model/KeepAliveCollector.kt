/*
 * Turns each keep-alive status reply into a tool error and emits a ToolStatusErrorEvent when that
 * value changes to an error. Replies without flags are skipped.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.toToolError
import com.galletra.lwcomm.Client
import com.galletra.lwcomm.msg.GetStatusReply
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class KeepAliveCollector(
    private val lastToolError: Ref.ObjectRef<ToolError?>,
    private val repository: LiveWireRepository,
    private val client: Client,
) : FlowCollector<GetStatusReply> {
    override suspend fun emit(value: GetStatusReply) {
        val flags = value.flags ?: return
        val toolError = flags.toUShort().toToolError()
        // A repeated error is reported once; moving to a non-error state only updates the stored
        // value, so a later return of the same error is reported again.
        if (toolError != lastToolError.element) {
            lastToolError.element = toolError
            if (toolError.isError())
                repository.infoEventFlow.emit(ToolStatusErrorEvent(client.connectionDescription, toolError))
        }
    }
}
