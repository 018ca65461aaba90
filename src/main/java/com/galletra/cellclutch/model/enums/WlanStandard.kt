/*
 * Converts between the app's WLAN standard, with an optional choice of 5 GHz sub-bands, and the
 * flat WlanMode list used by the lwcomm library. toLW expands a standard into modes and fills in
 * all four UNII bands when no band list is given. fromLW splits a mode list back into a standard
 * and a distinct band list, and works out each of the two separately.
 */
package com.galletra.cellclutch.model.enums

import com.galletra.lwcomm.enum_.WlanMode

enum class WlanStandard {
    ABGN,
    A,
    BGN,
    SRD;

    fun toLW(bands: List<WlanBand5Ghz>? = null): List<WlanMode> {
        // A null bands list means all four UNII modes. An empty list yields no A modes, so A with
        // emptyList() returns an empty result.
        val a = bands?.map {
            when (it) {
                WlanBand5Ghz.UNII_1 -> WlanMode.BT_WLAN_MODE_A_UNII_1
                WlanBand5Ghz.UNII_2 -> WlanMode.BT_WLAN_MODE_A_UNII_2
                WlanBand5Ghz.UNII_2_EXT -> WlanMode.BT_WLAN_MODE_A_UNII_2_EXT
                WlanBand5Ghz.UNII_3 -> WlanMode.BT_WLAN_MODE_A_UNII_3
            }
        } ?: listOf(
            WlanMode.BT_WLAN_MODE_A_UNII_1,
            WlanMode.BT_WLAN_MODE_A_UNII_2,
            WlanMode.BT_WLAN_MODE_A_UNII_2_EXT,
            WlanMode.BT_WLAN_MODE_A_UNII_3,
        )
        val bgn = listOf(
            WlanMode.BT_WLAN_MODE_B,
            WlanMode.BT_WLAN_MODE_G,
            WlanMode.BT_WLAN_MODE_N,
        )
        return when (this) {
            ABGN -> a + bgn
            A -> a
            BGN -> bgn
            SRD -> listOf(WlanMode.BT_WLAN_MODE_A_SRD)
        }
    }

    companion object {
        val DEFAULT = ABGN

        fun List<WlanMode>?.fromLW(): Pair<WlanStandard?, List<WlanBand5Ghz>?> =
            standard() to bands()

        private fun List<WlanMode>?.standard(): WlanStandard? {
            var hasAorSRD = false
            var hasBGN = false
            this?.forEach {
                when (it) {
                    WlanMode.BT_WLAN_MODE_A_UNII_1,
                    WlanMode.BT_WLAN_MODE_A_UNII_2,
                    WlanMode.BT_WLAN_MODE_A_UNII_2_EXT,
                    WlanMode.BT_WLAN_MODE_A_UNII_3,
                        -> hasAorSRD = true
                    WlanMode.BT_WLAN_MODE_B,
                    WlanMode.BT_WLAN_MODE_G,
                    WlanMode.BT_WLAN_MODE_N,
                        -> hasBGN = true
                    // SRD takes priority: the first SRD mode returns at once, even if A or BGN
                    // modes came before it.
                    WlanMode.BT_WLAN_MODE_A_SRD -> return SRD
                    else -> {}
                }
            }
            // For example, [A_UNII_1, B] gives ABGN, [G] gives BGN, and a null or empty list gives
            // null.
            return when {
                hasAorSRD && hasBGN -> ABGN
                hasAorSRD -> A
                hasBGN -> BGN
                else -> null
            }
        }

        private fun List<WlanMode>?.bands(): List<WlanBand5Ghz>? =
            this?.mapNotNull {
                when (it) {
                    WlanMode.BT_WLAN_MODE_A_UNII_1 -> WlanBand5Ghz.UNII_1
                    WlanMode.BT_WLAN_MODE_A_UNII_2 -> WlanBand5Ghz.UNII_2
                    WlanMode.BT_WLAN_MODE_A_UNII_2_EXT -> WlanBand5Ghz.UNII_2_EXT
                    // SRD maps to UNII_3 here, so [A_SRD] comes back as SRD with bands [UNII_3].
                    WlanMode.BT_WLAN_MODE_A_UNII_3, WlanMode.BT_WLAN_MODE_A_SRD -> WlanBand5Ghz.UNII_3
                    else -> null
                }
            }?.distinct()
    }
}
