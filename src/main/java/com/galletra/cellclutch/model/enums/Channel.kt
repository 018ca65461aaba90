/*
 * Lists WLAN channel numbers, groups them into bands and filters each band per RegDomain. Each
 * entry carries its numeric channel id. The companion lists gather the 2.4 GHz channels and four 5
 * GHz sub-bands. The *_REGULATED maps give every RegDomain the subset it keeps from each list. Raw
 * bytes are decoded to entries by matching that id.
 */
package com.galletra.cellclutch.model.enums

enum class Channel(val id: Int) {
    CH_1(1),
    CH_2(2),
    CH_3(3),
    CH_4(4),
    CH_5(5),
    CH_6(6),
    CH_7(7),
    CH_8(8),
    CH_9(9),
    CH_10(10),
    CH_11(11),
    CH_12(12),
    CH_13(13),
    CH_14(14),

    CH_36(36),
    CH_40(40),
    CH_44(44),
    CH_48(48),

    CH_52(52),
    CH_56(56),
    CH_60(60),
    CH_64(64),

    CH_100(100),
    CH_104(104),
    CH_108(108),
    CH_112(112),
    CH_116(116),
    CH_120(120),
    CH_124(124),
    CH_128(128),
    CH_132(132),
    CH_136(136),
    CH_140(140),

    CH_149(149),
    CH_153(153),
    CH_157(157),
    CH_161(161),
    CH_165(165),
    ;

    companion object {
        val CH_2_4_GHZ = listOf(CH_1, CH_2, CH_3, CH_4, CH_5, CH_6, CH_7, CH_8, CH_9, CH_10, CH_11, CH_12, CH_13, CH_14)
        val UNII1 = listOf(CH_36, CH_40, CH_44, CH_48)
        val UNII2 = listOf(CH_52, CH_56, CH_60, CH_64)
        val UNII2_EXT = listOf(CH_100, CH_104, CH_108, CH_112, CH_116, CH_120, CH_124, CH_128, CH_132, CH_136, CH_140)
        val UNII3 = listOf(CH_149, CH_153, CH_157, CH_161, CH_165)

        /**
         * List minus list removes every named channel, so WORLD and USA keep CH_1 through CH_11.
         * Minus a single element removes only CH_14 for EUROPE.
         */
        val CH_2_4_GHZ_REGULATED = mapOf(
            RegDomain.UNKNOWN to CH_2_4_GHZ,
            RegDomain.WORLD to (CH_2_4_GHZ - listOf(CH_12, CH_13, CH_14)),
            RegDomain.USA to (CH_2_4_GHZ - listOf(CH_12, CH_13, CH_14)),
            RegDomain.EUROPE to (CH_2_4_GHZ - CH_14),
            RegDomain.JAPAN to CH_2_4_GHZ,
            RegDomain.CHINA to CH_2_4_GHZ,
            RegDomain.MAX to CH_2_4_GHZ,
        )

        val UNII1_REGULATED = mapOf(
            RegDomain.UNKNOWN to UNII1,
            RegDomain.WORLD to UNII1,
            RegDomain.USA to UNII1,
            RegDomain.EUROPE to UNII1,
            RegDomain.JAPAN to UNII1,
            RegDomain.CHINA to UNII1,
            RegDomain.MAX to UNII1,
        )

        /**
         * An empty list means that domain gets no channels from this sub-band, as with WORLD here.
         */
        val UNII2_REGULATED = mapOf(
            RegDomain.UNKNOWN to UNII2,
            RegDomain.WORLD to emptyList(),
            RegDomain.USA to UNII2,
            RegDomain.EUROPE to UNII2,
            RegDomain.JAPAN to UNII2,
            RegDomain.CHINA to UNII2,
            RegDomain.MAX to UNII2,
        )

        /**
         * USA drops CH_120, CH_124 and CH_128, leaving eight of the eleven channels.
         */
        val UNII2_EXT_REGULATED = mapOf(
            RegDomain.UNKNOWN to UNII2_EXT,
            RegDomain.WORLD to emptyList(),
            RegDomain.USA to (UNII2_EXT - listOf(CH_120, CH_124, CH_128)),
            RegDomain.EUROPE to UNII2_EXT,
            RegDomain.JAPAN to UNII2_EXT,
            RegDomain.CHINA to UNII2_EXT,
            RegDomain.MAX to UNII2_EXT,
        )

        val UNII3_REGULATED = mapOf(
            RegDomain.UNKNOWN to UNII3,
            RegDomain.WORLD to emptyList(),
            RegDomain.USA to UNII3,
            RegDomain.EUROPE to emptyList(),
            RegDomain.JAPAN to emptyList(),
            RegDomain.CHINA to UNII3,
            RegDomain.MAX to UNII3,
        )

        /**
         * A null byte becomes -1, which matches no id, so null and unknown numbers both give null;
         * for example 36u gives CH_36 and 37u gives null.
         */
        fun UByte?.toChannel() =
            entries.firstOrNull { it.id == (this?.toInt() ?: -1) }

        /**
         * Unrecognised bytes are dropped without error, and a null list yields an empty list.
         */
        fun List<UByte>?.toChannels() = this?.mapNotNull { it.toChannel() } ?: emptyList()
    }
}
