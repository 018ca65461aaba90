/*
 * Sets a last value through the Config resolved from Koin, closes Koin, then reads a freshly
 * created config to show that the onClose write-back reached the stored file.
 */
package com.galletra.cellclutch.model

import com.uchuhimo.konf.Config
import kotlin.test.Test
import kotlin.test.assertEquals
import org.koin.dsl.koinApplication

class ModelModuleTest {
    @Test
    fun `the config is written back when Koin closes`() {
        val app = koinApplication { modules(modelModule) }
        app.koin.get<Config>()[LastValuesSpec.tcpAddress] = "127.0.0.1:4002"
        app.close()
        assertEquals("127.0.0.1:4002", createConfig()[LastValuesSpec.tcpAddress])
    }
}
