/*
 * Works out which Wi-Fi settings controls should be disabled from the regulatory domain, WLAN
 * standard and channel mode held by a WifiSettingsViewModel. Each property is bound at
 * construction to a boolean expression over those three sources. JavaFX recomputes a property
 * whenever one of its sources changes, so no method has to be called to refresh it. The band check
 * boxes are disabled in MANUAL channel mode and the per-band channel lists in AUTO mode, so the
 * two groups take turns being editable.
 */
package com.galletra.cellclutch.viewmodel

import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.RegDomain
import com.galletra.cellclutch.model.enums.WlanStandard

import javafx.beans.property.SimpleBooleanProperty

import mu.KLogger
import mu.KotlinLogging

private val logger: KLogger = KotlinLogging.logger {}

/**
 * Every property here is bound, so calling set on one throws; change the source values in
 * wifiSettingsViewModel instead.
 */
class WifiRulesViewModel(private val wifiSettingsViewModel: WifiSettingsViewModel) {

    val wlanStandardSRDDisabled : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        // SRD is offered only in the EUROPE domain; a null domain also counts as not EUROPE, so
        // SRD stays disabled then.
        bind(wifiSettingsViewModel.regDomain.isNotEqualTo(RegDomain.EUROPE))
    }

    val wlanBandsBoxDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        // Whenever SRD or BGN is selected, the band box is locked in either channel mode.
        bind(wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
            wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.MANUAL).or(
                wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN))
            )
        )
    }

    /**
     * Example: EUROPE with standard A in AUTO mode gives false, false, false, then EUROPE and not
     * SRD is true, so the box is disabled; switching to SRD makes every term false and enables it.
     */
    val UNII3CheckBoxDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.MANUAL).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN).or(
                wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.WORLD).or(
                    wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.EUROPE).and(
                        wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.SRD)
                    )
                )
            ))
        )
    }

    val UNII2CheckBoxDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.MANUAL).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.WORLD).or(
                    wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN)))
                )
        )
    }

    /**
     * Unlike UNII2CheckBoxDisable, the CHINA domain also disables this band.
     */
    val UNII2_EXTCheckBoxDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.MANUAL).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.WORLD).or(
                    wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.CHINA).or(
                        wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN)))
                    )
                )
        )
    }

    /**
     * The 2.4 GHz channels are locked in AUTO mode and whenever SRD or A is the selected standard.
     */
    val channels24GHzDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.A))
            )
        )
    }

    val UNII1ChannelsDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN)
            ))
        )
    }

    /**
     * Same expression as UNII1ChannelsDisable, so the two channel lists always enable and disable
     * together.
     */
    val UNII2ChannelsDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN)
            ))
        )
    }

    /**
     * CHINA locks these channels as it locks UNII2_EXTCheckBoxDisable, but WORLD, which disables
     * that check box, does not lock this list.
     */
    val UNII2_ExtChannelsDisable  : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN).or(
                wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD).or(
                    wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.CHINA)))
        ))
    }

    /**
     * Mirrors UNII3CheckBoxDisable with AUTO in place of MANUAL, so in EUROPE the UNII3 channels
     * open only under SRD.
     */
    val UNII3ChannelsDisable : SimpleBooleanProperty = SimpleBooleanProperty(false).apply {
        bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO).or(
            wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.BGN).or(
                wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.WORLD).or(
                    wifiSettingsViewModel.regDomain.isEqualTo(RegDomain.EUROPE).and(
                        wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.SRD)
                    )
                )
            ))
        )
    }
}
