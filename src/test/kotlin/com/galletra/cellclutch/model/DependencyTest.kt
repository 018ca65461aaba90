/*
 * Checks that Dependency.postProcess fills the null URL fields of one entry from other entries,
 * while keeping the fields already set.
 */
package com.galletra.cellclutch.model

import kotlin.test.Test
import kotlin.test.assertEquals

class DependencyTest {

    @Test
    fun `postProcess fills each missing field from the full name first, then from the group`() {
        val dep = Dependency("org.jfree:jfreechart", "1.5.4", null, "LGPL", null)
        val others = listOf(
            Dependency("org.jfree:org.jfree.chart.fx", "2.0.1", "https://group.example", "BSD", "https://group/licence"),
            Dependency("org.jfree:jfreechart-extra", "1", "https://full.example", null, null),
        )
        val processed = dep.postProcess(others)
        // The module URL comes from the -extra entry. The licence URL comes from the group entry,
        // the only one that has one. LGPL stays as it was set.
        assertEquals("https://full.example", processed.moduleUrl)
        assertEquals("LGPL", processed.moduleLicense)
        assertEquals("https://group/licence", processed.moduleLicenseUrl)
    }
}
