/*
 * Wraps GetResultsBlock as a plain function that returns the next tightening result or null,
 * sharing the first and complete flags by reference with its caller.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.Client
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

internal class GetResultsAction(
    private val erase: Boolean,
    private val client: Client,
    private val first: Ref.BooleanRef,
    private val complete: Ref.BooleanRef,
) : () -> TighteningResult? {
    override fun invoke(): TighteningResult? {
        // runBlocking holds the calling thread until the suspending fetch finishes.
        return runBlocking {
            GetResultsBlock(
                erase = erase,
                client = client,
                first = first,
                complete = complete,
            ).invoke()
        }
    }
}
