package com.galletra.cellclutch.model.enums

/**
 * Enum for AP Encryption settings
 *
 * @property mask Mask used for WiFi AP config
 */
enum class EncryptionType(val mask: Int) {
    CCMP(0x1),
    TKIP(0x2),
    /**
     * Bitwise OR of both masks: 0x1 or 0x2 gives 0x3.
     */
    CCMP_TKIP(CCMP.mask or TKIP.mask);
    companion object {
        val DEFAULT = CCMP_TKIP
    }
}
