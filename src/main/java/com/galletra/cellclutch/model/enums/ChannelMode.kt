/*
 * Selects automatic or manual channel choice and, in manual mode, splits a channel set into two
 * ascending byte lists of at most 32 entries each.
 */
package com.galletra.cellclutch.model.enums

enum class ChannelMode {
    AUTO,
    MANUAL,
    ;

    companion object {

        val DEFAULT = AUTO

        const val CHANNEL_LIST_LENGTH = 32
    }

    fun toLWChannels1(channels: Set<Channel>) =
        when (this) {
            AUTO -> emptyList()
            MANUAL ->
                channels.map { it.id.toUByte() }
                    .sorted()
                    .take(CHANNEL_LIST_LENGTH)
        }

    /**
     * Takes the ids after the first 32 sorted ones, so all 38 channels give 6 here.
     */
    fun toLWChannels2(channels: Set<Channel>) =
        when (this) {
            AUTO -> emptyList()
            MANUAL ->
                channels.map { it.id.toUByte() }
                    .sorted()
                    .drop(CHANNEL_LIST_LENGTH)
                    .take(CHANNEL_LIST_LENGTH)
        }
}
