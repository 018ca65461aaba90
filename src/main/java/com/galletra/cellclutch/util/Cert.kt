/*
 * Pulls PEM text out of a PKCS#12 file by running a bundled openssl executable, with one call each
 * for the client certificate, the private key and the CA certificates, and fingerprints such PEM
 * text. Each extractor passes the password through -passin, captures the output, kills the child
 * process if the JVM exits, and turns a nonzero exit into CertificateException. hashPem parses PEM
 * text back into objects and feeds the DER bytes of the certificates and the private-key octets
 * into an MD5 digest.
 */
package com.galletra.cellclutch.util

import java.io.StringReader
import java.security.MessageDigest
import java.util.HexFormat
import java.util.Locale

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.openssl.PEMParser
import org.zeroturnaround.exec.InvalidExitValueException
import org.zeroturnaround.exec.ProcessExecutor

/**
 * Resolved once against the process working directory, so openssl must sit under openssl/x64/bin
 * there.
 */
private val OPENSSL_EXE = System.getProperty("user.dir") + "/openssl/x64/bin/openssl.exe"

fun clientCert(file: String, password: String): String =
    try {
        ProcessExecutor()
            .command(
                OPENSSL_EXE,
                "pkcs12",
                "-in", "\"$file\"",
                "-clcerts", "-nokeys",
                "-nodes",
                "-passin", "pass:$password"
            )
            .destroyOnExit()
            .readOutput(true)
            .exitValueNormal()
            .execute()
            .outputString()
    } catch (ex: InvalidExitValueException) {
        // exitValueNormal makes execute throw this for any exit code other than zero.
        throw CertificateException(ex)
    }

fun clientKey(file: String, password: String): String =
    try {
        ProcessExecutor()
            .command(
                OPENSSL_EXE,
                "pkcs12",
                "-in", "\"$file\"",
                "-nocerts", "-nodes",
                "-passin", "pass:$password"
            )
            .destroyOnExit()
            .readOutput(true)
            .exitValueNormal()
            .execute()
            .outputString()
    } catch (ex: InvalidExitValueException) {
        throw CertificateException(ex)
    }

fun caCert(file: String, password: String): String =
    try {
        ProcessExecutor()
            .command(
                OPENSSL_EXE,
                "pkcs12",
                "-in", "\"$file\"",
                "-cacerts",
                "-nokeys", "-nodes",
                "-passin", "pass:$password"
            )
            .destroyOnExit()
            .readOutput(true)
            .exitValueNormal()
            .execute()
            .outputString()
    } catch (ex: InvalidExitValueException) {
        throw CertificateException(ex)
    }

fun String.hashPem(): String {
    val parser = PEMParser(StringReader(this))
    // readObject returns null at end of input, which ends the sequence; foldRight then feeds the
    // items into the digest last one first, so reordering the PEM blocks changes the hash.
    val md = generateSequence { parser.readObject() }
        .toList()
        .mapNotNull {
            when (it) {
                is X509CertificateHolder -> JcaX509CertificateConverter()
                    .getCertificate(it)
                    .encoded
                is PrivateKeyInfo -> it.privateKey.octets
                else -> null
            }
        }
        .foldRight(MessageDigest.getInstance("MD5")) { cert, md ->
            md.apply { update(cert) }
        }
    // MD5 yields 16 bytes, so the result is 32 uppercase hex digits.
    return HexFormat.of().formatHex(md.digest())
        .uppercase(Locale.ENGLISH)
}
