/*
 * Finds where target occurs as a contiguous run of bytes, scanning forwards for the first start or
 * backwards for the last, and returns null when it never occurs.
 */
package com.galletra.cellclutch.util

fun ByteArray.indexOf(target: ByteArray, reverse: Boolean = false): Int? {
    val range = if (reverse) size - target.size downTo 0 else 0..size - target.size

    range.forEach outer@{ i ->
        target.indices.forEach { j ->
            if (this[i + j] != target[j]) {
                // A mismatch at the final candidate start ends the search with no match.
                if (i == range.last) return null
                return@outer
            }
        }

        return i
    }

    return null
}
