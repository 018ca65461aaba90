/*
 * Unchecked exception that passes its nullable message straight to RuntimeException.
 */
package com.galletra.cellclutch.model

class InvalidImportFileException(msg: String?) : RuntimeException(msg)
