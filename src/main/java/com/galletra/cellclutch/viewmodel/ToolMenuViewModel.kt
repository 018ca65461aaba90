package com.galletra.cellclutch.viewmodel

import mu.KotlinLogging

/**
 * The empty lambda lets KotlinLogging name the logger after this file.
 */
private val logger = KotlinLogging.logger {}
