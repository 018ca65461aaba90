package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.SetCellClutchSettingsRequest
import com.galletra.lwcomm.msg.SetSysSettingsRequest
import kotlin.time.Duration.Companion.minutes

suspend fun LiveWireRepository.writeGlobalSettings(
    generalSettings: GeneralSettings,
    advancedSettings: AdvancedSettings,
    productInformation: ProductInformation,
    serviceSettings: ServiceSettings,
) {
    try {
        // Without a connected client the write is skipped silently, and no event or error is
        // emitted.
        val client = client ?: return

        // Disabled double hit and batch are sent as 0. Integers are narrowed through Short, so
        // 70000 arrives as 4464.
        client.setCellClutchSettings(
            SetCellClutchSettingsRequest(
                generalSettings.operationMode.toLW(), generalSettings.workLight.toLW(), generalSettings.buzzer.toLW(),
                generalSettings.brake.toLW(), generalSettings.slowStart.toLW(),
                generalSettings.statusLight.toLW(), generalSettings.enableRotation.toLW(), generalSettings.revOkNokIndication.toLW(),
                advancedSettings.restartDelay.toShort().toUShort(),
                if (advancedSettings.doubleHitActive) advancedSettings.doubleHit.toShort().toUShort() else 0u,
                productInformation.note, productInformation.customName,
                if (advancedSettings.batchActive) advancedSettings.batchCount.toShort().toUShort() else 0u,
                advancedSettings.batchTimeout.toShort().toUShort(),
                serviceSettings.serviceWarningDefault.toUInt(), serviceSettings.calibrationWarningDefault.toUInt()
            )
        ).also { setSettings = it }

        // The timeout is kept in minutes but sent in seconds, so 5 becomes 300. Above 1092 minutes
        // the value wraps.
        client.setSystemSettings(
            SetSysSettingsRequest(advancedSettings.toolOffTimeOut.minutes.inWholeSeconds.toInt().toShort().toUShort())
        ).also { setSysSettings = it }

        // Reached only when both requests succeeded.
        infoEventFlow.emit(SettingsWrittenEvent(client.connectionDescription))
    } catch (ex: Exception) {
        logger.warn("Failed to write settings to tool", ex)
        exceptionFlow.emit(disconnectOnConnectionError(ex))
    }
}
