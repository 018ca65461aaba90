/*
 * Unchecked wrapper that carries the failure of an openssl extraction as its cause.
 */
package com.galletra.cellclutch.util

class CertificateException(cause: Throwable) : RuntimeException(cause)
