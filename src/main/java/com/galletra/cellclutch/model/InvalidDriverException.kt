/*
 * Unchecked exception that keeps an optional id next to its message, either of which may be null.
 */
package com.galletra.cellclutch.model

class InvalidDriverException(val id: String?, msg: String?): RuntimeException(msg)
