package com.galletra.cellclutch.model

import com.galletra.cellclutch.util.caCert
import com.galletra.cellclutch.util.clientCert
import com.galletra.cellclutch.util.clientKey
import com.galletra.cellclutch.util.hashPem
import com.galletra.lwcomm.enum_.TmaFile

/**
 * Client certificate, key and CA certificate are all extracted from the one settings.cert bundle
 * with the same password.
 */
suspend fun LiveWireRepository.writeCert(settings: WifiSettings) {
    try {
        val clientCert = clientCert(settings.cert, settings.certPassword)
        val clientKey = clientKey(settings.cert, settings.certPassword)
        val serverCert = caCert(settings.cert, settings.certPassword)

        // Each file is uploaded, followed by its checksum
        softwareUpload(clientCert.encodeToByteArray(), TmaFile.CELLCLUTCH_CLIENT_CERT)
        // Every checksum goes to the same MD5 target, so each must be uploaded straight after the
        // file it hashes.
        softwareUpload(hashPem(clientCert).encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)

        softwareUpload(clientKey.encodeToByteArray(), TmaFile.CELLCLUTCH_CLIENT_PRIVATE_KEY)
        softwareUpload(hashPem(clientKey).encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)

        softwareUpload(serverCert.encodeToByteArray(), TmaFile.CELLCLUTCH_ROOT_CERT)
        softwareUpload(hashPem(serverCert).encodeToByteArray(), TmaFile.CELLCLUTCH_MD5_CHECKSUM)
    } catch (ex: Exception) {
        // Any failure stops the remaining uploads and disconnects; uploads already done are not
        // rolled back here.
        logger.warn("Failed to write certificates to tool", ex)
        exceptionFlow.emit(disconnectOnConnectionError(ex))
    }
}
