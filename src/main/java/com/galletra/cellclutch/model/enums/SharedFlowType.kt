/*
 * Tells exception events apart from info events.
 */
package com.galletra.cellclutch.model.enums

enum class SharedFlowType {
    EXCEPTION,
    INFO_EVENT,
}
