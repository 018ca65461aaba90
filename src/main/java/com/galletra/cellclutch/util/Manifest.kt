/*
 * Reads a named attribute from the JAR manifests through jcabi and returns the default when it is
 * absent.
 */
package com.galletra.cellclutch.util

import com.jcabi.manifests.Manifests

fun read(name: String, default: String? = null): String? =
    when (Manifests.exists(name)) {
        true -> Manifests.read(name)
        false -> default
    }
