/*
 * Loads license metadata for the program's dependencies and fills gaps from related entries.
 * getDependencies reads a JSON resource through the mapper's class loader, appends an entry for
 * the running JVM, then has each Dependency take a missing URL, license or license URL from other
 * entries.
 */
package com.galletra.cellclutch.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

data class Dependency constructor(
    val moduleName: String,
    val moduleVersion: String,
    val moduleUrl: String?,
    val moduleLicense: String?,
    val moduleLicenseUrl: String?,
) {
    /**
     * Each null field takes the first non-null value from deps whose name starts with this full
     * name, else with the part before ':'; e.g. "a:b" lacking a URL tries "a:b-x", then "a:c".
     */
    fun postProcess(deps: List<Dependency>): Dependency = copy(
        moduleUrl = moduleUrl ?: deps.filter { m -> m.moduleName.startsWith(moduleName) }
            .firstNotNullOfOrNull { d -> d.moduleUrl }
            ?: deps.filter { m -> m.moduleName.startsWith(moduleName.substringBefore(':')) }
                .firstNotNullOfOrNull { d -> d.moduleUrl },
        moduleLicense = moduleLicense ?: deps.filter { m -> m.moduleName.startsWith(moduleName) }
            .firstNotNullOfOrNull { d -> d.moduleLicense }
            ?: deps.filter { m -> m.moduleName.startsWith(moduleName.substringBefore(':')) }
                .firstNotNullOfOrNull { d -> d.moduleLicense },
        moduleLicenseUrl = moduleLicenseUrl ?: deps.filter { m -> m.moduleName.startsWith(moduleName) }
            .firstNotNullOfOrNull { d -> d.moduleLicenseUrl }
            ?: deps.filter { m -> m.moduleName.startsWith(moduleName.substringBefore(':')) }
                .firstNotNullOfOrNull { d -> d.moduleLicenseUrl },
    )
}

private const val DEPENDENCY_FILE = "licenses/index.json"

private val openJdkDependency = Dependency(
    System.getProperty("java.vendor") + " " + System.getProperty("java.vm.name"),
    System.getProperty("java.version"),
    System.getProperty("java.vendor.url"),
    "GPLv2+CE",
    "https://openjdk.java.net/legal/gplv2+ce.html",
)

fun getDependencies(mapper: ObjectMapper): List<Dependency> {
    val stream = mapper.javaClass.classLoader.getResourceAsStream(DEPENDENCY_FILE)

    // A missing resource yields only the JVM entry; the filter excludes by value equality, so
    // identical entries never fill each other.
    return stream?.let {
        mapper.readValue(it, object : TypeReference<Dependencies>() {}).dependencies
    }
        ?.plus(openJdkDependency)
        ?.let { deps ->
            deps.map { dep -> dep.postProcess(deps.filter { d -> d != dep }) }
        }
        ?.sortedBy(Dependency::moduleName)
        ?: listOf(openJdkDependency)
}
