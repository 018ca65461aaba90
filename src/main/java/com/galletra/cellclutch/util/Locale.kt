/*
 * Builds language-only Locale constants from language tags, with no country, for Czech, Spanish,
 * Hungarian, Dutch, Polish, Romanian, Slovak and Slovenian.
 */
package com.galletra.cellclutch.util

import java.util.Locale

val CZECH: Locale = Locale.forLanguageTag("cs")

val SPANISH: Locale = Locale.forLanguageTag("es")

val HUNGARIAN: Locale = Locale.forLanguageTag("hu")

val DUTCH: Locale = Locale.forLanguageTag("nl")

val POLISH: Locale = Locale.forLanguageTag("pl")

val ROMANIAN: Locale = Locale.forLanguageTag("ro")

val SLOVAK: Locale = Locale.forLanguageTag("sk")

val SLOVENIAN: Locale = Locale.forLanguageTag("sl")
