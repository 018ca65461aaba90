package com.galletra.cellclutch.model.enums

import net.pearx.kasechange.toPascalCase

/**
 * Wrapper for LiveWire replies and their responses
 */
enum class LiveWireReply {
    /**
     * Indicates response is from LiveWire during connection indicating version
     */
    CONNECT_REPLY,

    /**
     * Indicates response is for requesting drive ident (and WLAN config)
     *
     * LiveWire should reply with
     * 1. cell clutch information
     * 2. Serial number
     * 3. WLAN config info
     */
    GET_TOOL_IDENT_REPLY,

    /**
     * Indicates response is for setting cell clutch parameters
     */
    SET_CELL_CLUTCH_APPLICATION_REPLY,

    /**
     * Indicates response is for requesting the cell clutch parameters
     */
    GET_CELL_CLUTCH_APPLICATION_REPLY;

    companion object{
        val DEFAULT = CONNECT_REPLY
    }

    /**
     * Renders the constant name in PascalCase, e.g. GET_TOOL_IDENT_REPLY becomes
     * "GetToolIdentReply", so renaming a constant changes this text.
     */
    override fun toString(): String {
        return this.name.toPascalCase()
    }
}
