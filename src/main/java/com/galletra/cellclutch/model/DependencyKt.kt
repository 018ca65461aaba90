package com.galletra.cellclutch.model

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

private const val DEPENDENCY_FILE = "licenses/index.json"

private val openJdkDependency = Dependency(
    System.getProperty("java.vendor") + " " + System.getProperty("java.vm.name"),
    System.getProperty("java.version"),
    System.getProperty("java.vendor.url"),
    "GPLv2+CE",
    "https://openjdk.java.net/legal/gplv2+ce.html",
)

fun getDependencies(mapper: ObjectMapper): List<Dependency> {
    val file = mapper.javaClass.classLoader.getResourceAsStream(DEPENDENCY_FILE)

    // If the resource is missing, only the runtime entry is returned.
    return file?.let {
        mapper.readValue(it, object : TypeReference<Dependencies>() {}).dependencies
    }
        ?.plus(openJdkDependency)
        ?.toList()
        ?.let { deps ->
            deps.map { dep -> dep.postProcess(deps.filter { d -> d != dep }) }
        }
        ?.sortedBy(Dependency::moduleName)
        ?: listOf(openJdkDependency)
}
