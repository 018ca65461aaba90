package com.galletra.cellclutch.model.enums

/**
 * id is the raw status byte, and lookups key on it, so ids must stay unique.
 */
enum class BatchStatus(val id: UByte) {
    OK(32u),
    NOK(33u),
    TIMEOUT(34u),
    /**
     * Also the fallback for any byte that matches no other entry.
     */
    UNKNOWN(0xFFu),
}
