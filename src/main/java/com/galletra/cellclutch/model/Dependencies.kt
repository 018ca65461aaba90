/*
 * A data class wrapping a list of Dependency values, so equality follows the list's contents.
 */
package com.galletra.cellclutch.model

data class Dependencies(val dependencies: List<Dependency>)
