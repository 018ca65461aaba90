/*
 * Registers a Koin singleton whose instance is closed when Koin closes the definition, and passes
 * the qualifier and eager-start flag straight through to single.
 */
package com.galletra.cellclutch.util

import java.io.Closeable

import org.koin.core.definition.Definition
import org.koin.core.definition.KoinDefinition
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.dsl.onClose

inline fun <reified T : Closeable> Module.closeableSingle(
    qualifier: Qualifier? = null,
    createdAtStart: Boolean = false,
    noinline definition: Definition<T>
): KoinDefinition<T> =
    single(qualifier, createdAtStart, definition)
        .onClose { it?.close() }
