@file:JvmName("ToolSettingsRepositoryKt")

package com.galletra.cellclutch.model

import mu.KotlinLogging

/** Logger */
internal val logger = KotlinLogging.logger { }
