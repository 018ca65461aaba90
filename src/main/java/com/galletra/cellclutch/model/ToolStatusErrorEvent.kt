package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.ToolError

/** Tool status error event
 * @param connection Information about the connection
 * @param error Error info */
data class ToolStatusErrorEvent(override val connection: String, val error: ToolError) : ConnectionInfoEvent()
