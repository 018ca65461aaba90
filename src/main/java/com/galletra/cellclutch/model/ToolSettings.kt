/*
 * Holds the tool's whole settings tree and serializes all of it except the Wi-Fi settings and the
 * timestamp. clone() gives a deep copy. toGetCellClutchSettingsReply() flattens the general,
 * advanced, product and service sections into one reply message.
 */
package com.galletra.cellclutch.model

import com.galletra.lwcomm.msg.GetCellClutchSettingsReply
import java.time.LocalDateTime
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ToolSettings(
    val productInformation: ProductInformation = ProductInformation(),
    val generalSettings: GeneralSettings = GeneralSettings(),
    val advancedSettings: AdvancedSettings = AdvancedSettings(),
    val forwardApp: ForwardApplication = ForwardApplication(),
    val reverseApp: ReverseApplication = ReverseApplication(),
    val serviceSettings: ServiceSettings = ServiceSettings(),
    @Transient val wifiSettings: WifiSettings = WifiSettings()
) : Cloneable {
    /**
     * This property is declared in the class body, so equals, hashCode and copy() ignore it. A
     * clone therefore gets a fresh construction time instead of this instance's timestamp.
     */
    @Transient
    var timestamp: LocalDateTime = LocalDateTime.now()

    /**
     * Each section goes through its own clone() before it is passed to copy(). On its own, copy()
     * would share the section references with the original.
     */
    public override fun clone(): ToolSettings {
        return copy(
            productInformation = this.productInformation.clone(),
            generalSettings = this.generalSettings.clone(),
            advancedSettings = this.advancedSettings.clone(),
            forwardApp = this.forwardApp.clone(),
            reverseApp = this.reverseApp.clone(),
            serviceSettings = this.serviceSettings.clone(),
            wifiSettings = this.wifiSettings.clone()
        )
    }

    /**
     * Arguments are positional, so their order must match the reply's constructor. Double hit and
     * batch count are sent as 0 while their active flag is false. For example, batchActive false
     * with batchCount 5 sends 0.
     */
    fun toGetCellClutchSettingsReply() = GetCellClutchSettingsReply(
        this.generalSettings.operationMode.toLW(),
        this.generalSettings.workLight.toLW(),
        this.generalSettings.buzzer.toLW(),
        this.generalSettings.brake.toLW(),
        this.generalSettings.slowStart.toLW(),
        this.generalSettings.statusLight.toLW(),
        this.generalSettings.enableRotation.toLW(),
        this.generalSettings.revOkNokIndication.toLW(),
        this.advancedSettings.restartDelay.toUShort(),
        if (advancedSettings.doubleHitActive) this.advancedSettings.doubleHit.toUShort() else 0u,
        this.productInformation.note,
        this.productInformation.customName,
        if (advancedSettings.batchActive) this.advancedSettings.batchCount.toUShort() else 0u,
        this.advancedSettings.batchTimeout.toUShort(),
        this.serviceSettings.serviceWarningDefault.toUInt(),
        this.serviceSettings.calibrationWarningDefault.toUInt()
    )
}
