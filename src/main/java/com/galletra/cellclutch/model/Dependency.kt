package com.galletra.cellclutch.model

data class Dependency constructor(
    val moduleName: String,
    val moduleVersion: String,
    val moduleUrl: String?,
    val moduleLicense: String?,
    val moduleLicenseUrl: String?,
) {
    /**
     * Each null field is filled on its own from the first other entry whose name starts with this
     * full name, then from the first starting with the part before ':'. Fields may therefore come
     * from different entries, and set values are never replaced.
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
