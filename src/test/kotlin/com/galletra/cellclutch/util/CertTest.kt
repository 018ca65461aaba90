/*
 * Creates a self-signed certificate and key with the system openssl and packs them into a PKCS#12
 * file. It then checks, by comparing hashPem values, that clientCert and clientKey give back the
 * same PEM content. It also checks that all three readers reject a wrong password.
 */
package com.galletra.cellclutch.util

import java.io.File
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.io.TempDir

/** Runs against stubs/openssl (the stand-in handing on to the system's openssl). */
class CertTest {
    companion object {
        /**
         * Read when the companion initialises, before setUp replaces the property, so tearDown
         * restores the original.
         */
        private val userDir: String = System.getProperty("user.dir")

        @JvmStatic
        @BeforeAll
        fun setUp() {
            // Cert.kt resolves openssl/ against user.dir when its file class loads.
            System.setProperty("user.dir", File(userDir, "stubs").absolutePath)
        }

        @JvmStatic
        @AfterAll
        fun tearDown() {
            System.setProperty("user.dir", userDir)
        }
    }

    private fun openssl(dir: Path, vararg args: String) {
        val process = ProcessBuilder("openssl", *args).directory(dir.toFile()).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        assertEquals(0, process.waitFor())
    }

    @Test
    fun `turns a PKCS#12 file into the PEM certificate and key`(@TempDir dir: Path) {
        openssl(dir, "req", "-x509", "-newkey", "ec", "-pkeyopt", "ec_paramgen_curve:prime256v1", "-nodes",
            "-keyout", "key.pem", "-out", "cert.pem", "-subj", "/CN=test", "-days", "1")
        // The file name contains a space, so the path must reach openssl as a single argument for
        // the reads below to succeed.
        val p12 = dir.resolve("client cert.p12").toString()
        openssl(dir, "pkcs12", "-export", "-in", "cert.pem", "-inkey", "key.pem", "-out", p12, "-passout", "pass:secret")

        assertEquals(dir.resolve("cert.pem").readText().hashPem(), clientCert(p12, "secret").hashPem())
        assertEquals(dir.resolve("key.pem").readText().hashPem(), clientKey(p12, "secret").hashPem())
        // caCert is checked only with the wrong password, because this file was exported without a
        // CA certificate.
        listOf(::clientCert, ::clientKey, ::caCert).forEach { assertFailsWith<CertificateException> { it(p12, "wrong") } }
    }
}
