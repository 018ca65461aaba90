/*
 * A ConnectionInfoEvent whose only data is the overridden connection string.
 */
package com.galletra.cellclutch.model

data class ResultsDownloadedEvent(override val connection: String): ConnectionInfoEvent()
