/*
 * Fetches one tightening result from the client, either erasing it on read or reading it without
 * erasing. An empty reply gives null. Failures are logged and signalled through the complete flag
 * instead of being thrown.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client
import com.galletra.lwcomm.msg.GetCellClutchResultKeepRequest
import kotlin.jvm.internal.Ref
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

internal class GetResultsBlock(
    private val erase: Boolean,
    private val client: Client,
    private val first: Ref.BooleanRef,
    private val complete: Ref.BooleanRef,
) {
    suspend operator fun invoke(): TighteningResult? {
        return try {
            if (erase) {
                client.getCellClutchResultErase()
                    .run { if (isEmpty()) null else toResult() }
            } else {
                // Example: with first.element true the request sends increment false, then first
                // becomes false, so the next call sends increment true; a failed read leaves first
                // unchanged.
                client.getCellClutchResultKeep(
                    GetCellClutchResultKeepRequest(
                        increment = !first.element,
                    )
                )
                    .run { if (isEmpty()) null else toResult() }
                    .also { first.element = false }
            }
        } catch (ex: Exception) {
            logger.warn("Failed to get next result.", ex)
            // Clearing complete lets the caller tell a failure from a plain null meaning no
            // result.
            complete.element = false
            null
        }
    }
}
