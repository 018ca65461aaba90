/*
 * Unchecked exception type that carries only an optional, nullable message.
 */
package com.galletra.cellclutch.model

class InvalidApplicationException(msg: String?) : RuntimeException(msg)
