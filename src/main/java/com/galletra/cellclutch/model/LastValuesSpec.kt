/*
 * Declares a konf config spec whose entries are all nullable and default to null, so a missing key
 * reads as null instead of failing.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.conn.ConnectionType
import com.uchuhimo.konf.ConfigSpec

object LastValuesSpec : ConfigSpec() {
    val tcpAddress by optional<String?>(null)
    val serialPort by optional<String?>(null)
    val connType by optional<ConnectionType?>(null)

    val resultDownloadDir by optional<String?>(null)

    val openFileDir by optional<String?>(null)

    val saveFileDir by optional<String?>(null)

    val certDir by optional<String?>(null)
}
