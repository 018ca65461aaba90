@file:JvmName("WifiSettingsViewModelKt")

package com.galletra.cellclutch.viewmodel

import mu.KotlinLogging

/**
 * The logger takes its name from the file class set by JvmName above.
 */
private val logger = KotlinLogging.logger {}
