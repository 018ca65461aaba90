/*
 * Unchecked exception that keeps an address string as a readable property beside its message.
 */
package com.galletra.cellclutch.model

class InvalidInetSocketAddressException(val address: String, msg: String?) : RuntimeException(msg)
