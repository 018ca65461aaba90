package com.galletra.cellclutch.viewmodel

import mu.KotlinLogging

/**
 * Logger named after this file through the lambda's enclosing class.
 */
private val logger = KotlinLogging.logger {}
