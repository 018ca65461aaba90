/*
 * Sealed base for info events; subclasses must share this package and module.
 */
package com.galletra.cellclutch.model

sealed class InfoEvent
