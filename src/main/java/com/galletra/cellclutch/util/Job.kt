/*
 * Adds completion handlers to coroutine jobs: one runs only when a job finishes without a cause,
 * and the other logs how a job ended.
 */
package com.galletra.cellclutch.util

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job

import mu.KLogger

inline fun Job.invokeOnSuccessfulCompletion(crossinline handler: () -> Unit) =
    invokeOnCompletion { if (it == null) handler() }

fun Job.logOnError(logger: KLogger) =
    apply {
        invokeOnCompletion {
            // Cancellation is tested first because it is itself an Exception; Errors match neither
            // branch and go unlogged.
            when (it) {
                is CancellationException -> logger.info("Job cancelled", it)
                is Exception -> logger.warn("Job failed", it)
            }
        }
    }
