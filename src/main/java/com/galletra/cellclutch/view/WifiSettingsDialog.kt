/*
 * Edits the Wi-Fi settings of a connected device in a JavaFX confirmation dialog whose OK button
 * is relabelled as a write action. Nearly every control is bound to a property of
 * WifiSettingsViewModel, most of them bidirectionally, so the dialog keeps no settings of its own
 * and the view model is the single place to read or seed values. Enable rules are built as
 * bindings over the view model's DHCP, security, regulatory domain, WLAN standard and channel
 * mode, and disabled choices are cleared or reset. A listener on ToolMenuViewModel.connected hides
 * the form and blocks OK while the device is disconnected. The certificate picker remembers its
 * last directory in the konf Config.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.LastValuesSpec
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.model.enums.Channel
import com.galletra.cellclutch.model.enums.ChannelMode
import com.galletra.cellclutch.model.enums.RegDomain
import com.galletra.cellclutch.model.enums.RoamingAggressiveness
import com.galletra.cellclutch.model.enums.Security
import com.galletra.cellclutch.model.enums.TransmitPower
import com.galletra.cellclutch.model.enums.Transport
import com.galletra.cellclutch.model.enums.WlanBand5Ghz
import com.galletra.cellclutch.model.enums.WlanStandard
import com.galletra.cellclutch.view.component.CopyableLabel
import com.galletra.cellclutch.view.component.DefaultTooltip
import com.galletra.cellclutch.view.component.EnumComboBox
import com.galletra.cellclutch.view.component.EnumToggle
import com.galletra.cellclutch.view.component.IPv4AddressField
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.view.util.LimitingTextFormatter
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.cellclutch.viewmodel.WifiSettingsViewModel
import com.uchuhimo.konf.Config

import java.io.File
import java.text.MessageFormat

import javafx.application.Platform
import javafx.beans.binding.Bindings
import javafx.event.EventHandler
import javafx.scene.control.Alert
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.CheckBox
import javafx.scene.control.Label
import javafx.scene.control.PasswordField
import javafx.scene.control.TextField
import javafx.scene.control.ToggleButton
import javafx.scene.control.Tooltip
import javafx.scene.image.Image
import javafx.scene.layout.ColumnConstraints
import javafx.scene.layout.GridPane
import javafx.scene.layout.HBox
import javafx.scene.layout.StackPane
import javafx.scene.paint.Color
import javafx.stage.FileChooser
import javafx.stage.Stage

import jfxtras.styles.jmetro.FlatAlert
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style

import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

/**
 * Built as a CONFIRMATION alert, so the pane carries the standard OK and Cancel buttons. Only OK
 * is relabelled and toggled below. conf is kept as a field because chooseCert reads and writes it
 * long after construction.
 */
class WifiSettingsDialog(bundle: MessageBundle, private val conf: Config, wifiSettingsViewModel: WifiSettingsViewModel, toolMenuViewModel: ToolMenuViewModel) : FlatAlert(Alert.AlertType.CONFIRMATION) {
    companion object {
        /**
         * Pixel sizes for the dialog, header icon, grid columns and gaps. LABEL_COLUMN_WIDTH is
         * shared by both grids so their label columns line up.
         */
        private const val WIDTH = 1200
        private const val ICON_SIZE = 32
        private const val LABEL_COLUMN_WIDTH = 150
        private const val FIELD_COLUMN_WIDTH_LEFT = 250
        private const val FIELD_COLUMN_WIDTH_RIGHT = 600
        private const val GAP = 5
        private const val HBOX_GAP = 50
        private const val BUTTON_SPACING = 1
        /**
         * Lengths handed to LimitingTextFormatter for the matching text fields.
         * PASSWORD_MAX_LENGTH serves both the user password and the certificate password.
         */
        private const val SSID_MAX_LENGTH = 32
        private const val HOSTNAME_MAX_LENGTH = 63
        private const val NETWORK_KEY_MAX_LENGTH = 64
        private const val USER_MAX_LENGTH = 32
        private const val PASSWORD_MAX_LENGTH = 32
    }

    /**
     * requireNotNull makes construction fail at once with IllegalArgumentException if the
     * stylesheet resource is absent. toExternalForm yields the URL string that Scene.stylesheets
     * expects.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

    /**
     * use closes the resource stream once Image has read it. Two sizes are passed together to the
     * stage icons later, so the window can use the one that fits.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    // labels
    private val ssidLabel = TwoLineLabel().apply {
        // Label texts are bound to bundle string bindings rather than set once, so each label
        // follows whatever value the binding later reports.
        textProperty().bind(bundle.stringBinding("label.SSID"))
    }
    private val hostNameLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.HostName"))
    }
    private val dhcpLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.DHCP"))
    }
    private val ipv4AddressLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.IPv4Address"))
    }
    private val ipv4MaskLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.IPv4Mask"))
    }
    private val ipv4GatewayLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.IPv4Gateway"))
    }
    private val transportLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Transport"))
    }
    private val ipConflictDetectionLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.IpConflictDetection"))
    }
    private val securityLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Security"))
    }
    private val networkKeyLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.NetworkKey"))
    }
    private val userLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.User"))
    }
    private val passwordLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Password"))
    }
    private val regDomainLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.RegDomain"))
    }
    private val wlanStandardLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.WlanStandard"))
    }
    private val channelModeLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ChannelMode"))
    }
    private val wlanBandsLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.WlanBand5Ghz"))
    }
    private val channels24GHzLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Channels24GHz"))
    }
    private val channelsUNII1Label = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ChannelsUNII1"))
    }
    private val channelsUNII2Label = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ChannelsUNII2"))
    }
    private val channelsUNII2ExtLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ChannelsUNII2Ext"))
    }
    private val channelsUNII3Label = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.ChannelsUNII3"))
    }
    private val transmitPowerLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.TransmitPower"))
    }
    private val roamingAggressivenessLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.RoamingAggressiveness"))
    }
    private val certLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.Certificate"))
    }
    private val certPasswordLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.CertificatePassword"))
    }
    private val wlanMacLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.WlanMac"))
    }

    // fields
    private val ssidField = TextField().apply {
        // The binding is bidirectional: typing writes into the view model, and values loaded into
        // the view model appear in the field.
        textFormatter = LimitingTextFormatter(SSID_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.ssid)
    }
    private val hostNameField = TextField().apply {
        textFormatter = LimitingTextFormatter(HOSTNAME_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.hostName)
    }
    private val dhcpField = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.Active"))
        selectedProperty().bindBidirectional(wifiSettingsViewModel.dhcp)
    }
    private val ipv4AddressField = IPv4AddressField().apply {
        valueProperty.bindBidirectional(wifiSettingsViewModel.ipv4Address)
        // While DHCP is on, the static address fields are only disabled. Their values stay in the
        // view model and reappear when DHCP is turned off.
        disableProperty().bind(wifiSettingsViewModel.dhcp)
    }
    private val ipv4MaskField = IPv4AddressField().apply {
        valueProperty.bindBidirectional(wifiSettingsViewModel.ipv4Mask)
        disableProperty().bind(wifiSettingsViewModel.dhcp)
    }
    private val ipv4GatewayField = IPv4AddressField().apply {
        valueProperty.bindBidirectional(wifiSettingsViewModel.ipv4Gateway)
        disableProperty().bind(wifiSettingsViewModel.dhcp)
    }
    private val transportField = EnumToggle.build(Transport.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.transport)
    }
    private val ipConflictDetectionField = CheckBox().apply {
        textProperty().bind(bundle.stringBinding("label.Active"))
        selectedProperty().bindBidirectional(wifiSettingsViewModel.ipConflictDetection)
    }
    private val securityField = EnumComboBox.build(Security.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.security)
        // Int.MAX_VALUE lets the popup list show every Security entry without a scrollbar.
        visibleRowCount = Int.MAX_VALUE
    }
    private val networkKeyField = PasswordField().apply {
        textFormatter = LimitingTextFormatter(NETWORK_KEY_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.networkKey)
        // Editable only while the view model says the chosen security uses a network key.
        disableProperty().bind(!wifiSettingsViewModel.showNetworkKey)
    }
    private val networkKeyTooShortWarningIcon = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE).apply { iconColor = Color.FIREBRICK }.also {
        val networkKeyTooShortTooltip = DefaultTooltip()
        val msg = bundle.stringBinding("tooltip.NetworkKeyTooShort")
        networkKeyTooShortTooltip.textProperty().bind(Bindings.createStringBinding({
            // The tooltip text is rebuilt whenever the message or the security changes.
            // MessageFormat fills the pattern's placeholder with the security's networkKeyMin, so
            // a minimum of 8 would give a pattern "{0} chars" the text "8 chars". A null security
            // yields an empty text instead of dereferencing a null value. The icon is visible only
            // while networkKeyTooShortWarning holds.
            if (wifiSettingsViewModel.security.isNotNull.value) MessageFormat.format(msg.value, wifiSettingsViewModel.security.value.networkKeyMin) else ""
        }, msg, wifiSettingsViewModel.security))
        Tooltip.install(it, networkKeyTooShortTooltip)
        it.visibleProperty().bind(wifiSettingsViewModel.networkKeyTooShortWarning)
    }
    private val networkKeyTooLongWarningIcon = SizedFontIcon(FontAwesomeSolid.EXCLAMATION_TRIANGLE).apply { iconColor = Color.FIREBRICK }.also {
        val networkKeyTooLongTooltip = DefaultTooltip()
        val msg = bundle.stringBinding("tooltip.NetworkKeyTooLong")
        networkKeyTooLongTooltip.textProperty().bind(Bindings.createStringBinding({
            // Same scheme as the too-short icon, using networkKeyMax. Both icons sit in one
            // StackPane cell next to the key field and are shown only by their own warning flags.
            if (wifiSettingsViewModel.security.isNotNull.value) MessageFormat.format(msg.value, wifiSettingsViewModel.security.value.networkKeyMax) else ""
        }, msg, wifiSettingsViewModel.security))
        Tooltip.install(it, networkKeyTooLongTooltip)
        it.visibleProperty().bind(wifiSettingsViewModel.networkKeyTooLongWarning)
    }
    private val userField = TextField().apply {
        textFormatter = LimitingTextFormatter(USER_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.user)
        // User and password are enabled together by the same flag, and likewise disabled together.
        disableProperty().bind(!wifiSettingsViewModel.showUserAndPassword)
    }
    private val passwordField = PasswordField().apply {
        textFormatter = LimitingTextFormatter(PASSWORD_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.password)
        disableProperty().bind(!wifiSettingsViewModel.showUserAndPassword)
    }
    private val regDomainField = CopyableLabel(bundle).apply {
        // Shown read-only. The text is looked up per call with a key built from the enum's simple
        // name, e.g. EUROPE gives "label.RegDomain.EUROPE". getMessage is not itself observable,
        // so localeProperty is listed as a dependency to force a lookup again after a language
        // change. A null domain would give the key "label.RegDomain.null".
        textProperty().bind(Bindings.createStringBinding({ bundle.getMessage("label.${RegDomain::class.simpleName}.${wifiSettingsViewModel.regDomain.value}") }, wifiSettingsViewModel.regDomain, bundle.localeProperty))
    }
    /**
     * After building, the toggle whose userData is SRD is found and disabled unless the regulatory
     * domain is EUROPE. If no such toggle exists, the safe calls bind nothing. As a result, the
     * SRD standard can only be picked under EUROPE.
     */
    private val wlanStandardField = EnumToggle.build(WlanStandard.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.wlanStandard)
    }.also {
        (it.toggles.firstOrNull({ toggle ->toggle.userData == WlanStandard.SRD }) as? ToggleButton)?.disableProperty()?.bind(wifiSettingsViewModel.regDomain.isNotEqualTo(RegDomain.EUROPE))
    }
    private val channelModeField = EnumToggle.build(ChannelMode.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.channelMode)
    }
    /**
     * One checkbox per WlanBand5Ghz value. A band is disabled in MANUAL channel mode, or when the
     * standard is neither ABGN nor A. For example, AUTO with BGN disables every band, while AUTO
     * with A enables them.
     */
    private val wlanBandsBox = HBox().apply {
        spacing = GAP.toDouble()

        WlanBand5Ghz.values().forEach { wlanBand ->
            children += CheckBox().apply {
                // declaringJavaClass gives the enum class itself even for constants with their own
                // body, so the key prefix is always "label.WlanBand5Ghz".
                textProperty().bind(bundle.stringBinding("label.${wlanBand.declaringJavaClass.simpleName}.${wlanBand.name}"))
                selectedProperty().bindBidirectional(wifiSettingsViewModel.wlanBands[wlanBand])
                disableProperty().bind(wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.MANUAL).or(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.A))))
                // Disabling a checkbox also clears it. Through the bidirectional binding, a band
                // that can no longer be chosen never stays selected in the view model. The same
                // listener follows every channel checkbox below. The clear waits until the mode or
                // standard that disabled it has been saved: a save fed back into the view model
                // while that change is still being reported would restore the old value.
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    /**
     * One checkbox per 2.4 GHz channel. Unlike the bands, channels are disabled in AUTO mode, so
     * bands and channels are never editable at the same time. A channel is enabled only in MANUAL
     * mode, with standard ABGN or BGN, and when CH_2_4_GHZ_REGULATED lists it for the current
     * domain. The regulation test is its own binding on regDomain, so a domain change re-evaluates
     * every checkbox.
     */
    private val channels24GHzBox = HBox().apply {
        spacing = GAP.toDouble()

        Channel.CH_2_4_GHZ.forEach { channel ->
            children += CheckBox().apply {
                // The checkbox shows the bare channel id, with no localized text.
                text = channel.id.toString()
                selectedProperty().bindBidirectional(wifiSettingsViewModel.channels24GHz[channel])
                disableProperty().bind((wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO)).or((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.BGN)))).or(Bindings.createBooleanBinding({ Channel.CH_2_4_GHZ_REGULATED[wifiSettingsViewModel.regDomain.value]?.contains(channel) }, wifiSettingsViewModel.regDomain).not()))
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    /**
     * Same rule as the 2.4 GHz box, except the standard must be ABGN or A and the list is
     * UNII1_REGULATED. With SRD or BGN selected, every UNII1 channel is disabled.
     */
    private val channelsUNII1Box = HBox().apply {
        spacing = GAP.toDouble()

        Channel.UNII1.forEach { channel ->
            children += CheckBox().apply {
                text = channel.id.toString()
                selectedProperty().bindBidirectional(wifiSettingsViewModel.channelsUNII1[channel])
                disableProperty().bind((wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO)).or((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.A)))).or(Bindings.createBooleanBinding({ Channel.UNII1_REGULATED[wifiSettingsViewModel.regDomain.value]?.contains(channel) }, wifiSettingsViewModel.regDomain).not()))
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    /**
     * Same rule as UNII1, checked against UNII2_REGULATED.
     */
    private val channelsUNII2Box = HBox().apply {
        spacing = GAP.toDouble()

        Channel.UNII2.forEach { channel ->
            children += CheckBox().apply {
                text = channel.id.toString()
                selectedProperty().bindBidirectional(wifiSettingsViewModel.channelsUNII2[channel])
                disableProperty().bind((wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO)).or((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.A)))).or(Bindings.createBooleanBinding({ Channel.UNII2_REGULATED[wifiSettingsViewModel.regDomain.value]?.contains(channel) }, wifiSettingsViewModel.regDomain).not()))
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    /**
     * Same rule as UNII1, checked against UNII2_EXT_REGULATED.
     */
    private val channelsUNII2ExtBox = HBox().apply {
        spacing = GAP.toDouble()

        Channel.UNII2_EXT.forEach { channel ->
            children += CheckBox().apply {
                text = channel.id.toString()
                selectedProperty().bindBidirectional(wifiSettingsViewModel.channelsUNII2Ext[channel])
                disableProperty().bind((wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO)).or((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.A)))).or(Bindings.createBooleanBinding({ Channel.UNII2_EXT_REGULATED[wifiSettingsViewModel.regDomain.value]?.contains(channel) }, wifiSettingsViewModel.regDomain).not()))
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    private val channelsUNII3Box = HBox().apply {
        spacing = GAP.toDouble()

        Channel.UNII3.forEach { channel ->
            children += CheckBox().apply {
                text = channel.id.toString()
                selectedProperty().bindBidirectional(wifiSettingsViewModel.channelsUNII3[channel])
                // The grouping differs from the other bands: disabled = AUTO or (standard is not
                // SRD and ((standard is neither A nor ABGN) or channel not in UNII3_REGULATED)).
                // Thus MANUAL with SRD enables every UNII3 channel without consulting the
                // regulated list. MANUAL with A enables only the listed channels. BGN disables
                // them all.
                disableProperty().bind((wifiSettingsViewModel.channelMode.isEqualTo(ChannelMode.AUTO)).or((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.SRD)).and((wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.A)).and(wifiSettingsViewModel.wlanStandard.isNotEqualTo(WlanStandard.ABGN)).or(Bindings.createBooleanBinding({ Channel.UNII3_REGULATED[wifiSettingsViewModel.regDomain.value]?.contains(channel) }, wifiSettingsViewModel.regDomain).not()))))
                disableProperty().addListener { _, _, newValue -> if (newValue) Platform.runLater { if (isDisabled) isSelected = false } }
            }
        }
    }
    /**
     * The HIGHEST power toggle is disabled while the standard is SRD. When it becomes disabled
     * while selected, the listener sets the value back to DEFAULT at once rather than via
     * runLater. Through the bidirectional binding, that reset reaches the view model.
     */
    private val transmitPowerField = EnumToggle.build(TransmitPower.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.transmitPower)
    }.also {
        (it.toggles.firstOrNull({ toggle -> toggle.userData == TransmitPower.HIGHEST }) as? ToggleButton)?.disableProperty()?.bind(wifiSettingsViewModel.wlanStandard.isEqualTo(WlanStandard.SRD))
        // leave the highest power when it becomes unavailable
        (it.toggles.firstOrNull({ toggle -> toggle.userData == TransmitPower.HIGHEST }) as? ToggleButton)?.let { highest -> highest.disableProperty().addListener { _, _, newValue -> if (newValue && highest.isSelected) it.valueProperty().value = TransmitPower.DEFAULT } }
    }
    private val roamingAggressivenessField = EnumToggle.build(RoamingAggressiveness.DEFAULT, bundle).apply {
        valueProperty().bindBidirectional(wifiSettingsViewModel.roamingAggressiveness)
    }
    /**
     * The label shows the certificate path kept in the view model. Its graphic holds two buttons:
     * one stores a chosen file's path, the other clears the path to an empty string. Disabling the
     * label for non-certificate security also disables both buttons. The tooltip mirrors the label
     * text, so a path cut off by the column width can still be read in full.
     */
    private val certField = Label().apply {
        textProperty().bindBidirectional(wifiSettingsViewModel.cert)
        disableProperty().bind(!wifiSettingsViewModel.showCert)
        graphic = HBox(BUTTON_SPACING.toDouble(),
                Button().apply {
                    onAction = EventHandler {
                        // A cancelled chooser returns null, and the stored path is then left
                        // unchanged.
                        val file = chooseCert()
                        if (file != null) wifiSettingsViewModel.cert.set(file.path)
                    }
                    graphic = SizedFontIcon(FontAwesomeSolid.FOLDER_OPEN)
                },
                Button().apply {
                    onAction = EventHandler { wifiSettingsViewModel.cert.set("") }
                    graphic = SizedFontIcon(FontAwesomeSolid.TRASH)
                })
    }.also {
        val certTooltip = DefaultTooltip()
        certTooltip.textProperty().bind(it.textProperty())
        Tooltip.install(it, certTooltip)
    }
    private val certPasswordField = PasswordField().apply {
        textFormatter = LimitingTextFormatter(PASSWORD_MAX_LENGTH)
        textProperty().bindBidirectional(wifiSettingsViewModel.certPassword)
        disableProperty().bind(!wifiSettingsViewModel.showCert)
    }
    private val wlanMacField = CopyableLabel(bundle).apply {
        // Recomputed whenever wlanMac changes. A null MAC leaves the label without text.
        textProperty().bind(Bindings.createStringBinding({ wifiSettingsViewModel.wlanMac.value?.toNormalizedString() }, wifiSettingsViewModel.wlanMac))
    }

    init {
        // Owner is whatever window ControlsFX Utils.getWindow resolves for a null argument. The
        // title combines the application title with the header text, e.g. "<window title> - <Wi-Fi
        // settings>". Because it is bound to headerTextProperty, binding the header on the next
        // line still updates it.
        initOwner(Utils.getWindow(null))
        titleProperty().bind(Bindings.concat(bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.WifiSettings"))

        val gridLeft = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()

            // Fixed preferred widths keep the label column and the field column aligned across
            // rows.
            columnConstraints += ColumnConstraints().apply {  prefWidth = LABEL_COLUMN_WIDTH.toDouble() }
            columnConstraints += ColumnConstraints().apply {  prefWidth = FIELD_COLUMN_WIDTH_LEFT.toDouble() }

            // rowCount grows by one with each addRow, so each call appends below the previous one:
            // the MAC row lands at 0 and the SSID row at 1.
            addRow(rowCount, wlanMacLabel, wlanMacField)
            addRow(rowCount, ssidLabel, ssidField)
            addRow(rowCount, hostNameLabel, hostNameField)
            addRow(rowCount, dhcpLabel, dhcpField)
            addRow(rowCount, ipv4AddressLabel, ipv4AddressField)
            addRow(rowCount, ipv4MaskLabel, ipv4MaskField)
            addRow(rowCount, ipv4GatewayLabel, ipv4GatewayField)
            addRow(rowCount, transportLabel, transportField.box)
            addRow(rowCount, ipConflictDetectionLabel, ipConflictDetectionField)
            addRow(rowCount, securityLabel, securityField)
            // The key row has a third cell. There the two warning icons overlap in a StackPane,
            // and at most the one whose flag is set shows.
            addRow(rowCount, networkKeyLabel, networkKeyField, StackPane(networkKeyTooLongWarningIcon, networkKeyTooShortWarningIcon))
            addRow(rowCount, userLabel, userField)
            addRow(rowCount, passwordLabel, passwordField)
        }

        val gridRight = GridPane().apply {
            hgap = GAP.toDouble()
            vgap = GAP.toDouble()

            columnConstraints += ColumnConstraints().apply {  prefWidth = LABEL_COLUMN_WIDTH.toDouble() }
            columnConstraints += ColumnConstraints().apply {  prefWidth = FIELD_COLUMN_WIDTH_RIGHT.toDouble() }

            addRow(rowCount, regDomainLabel, regDomainField)
            addRow(rowCount, wlanStandardLabel, wlanStandardField.box)
            addRow(rowCount, channelModeLabel, channelModeField.box)
            addRow(rowCount, wlanBandsLabel, wlanBandsBox)
            addRow(rowCount, channels24GHzLabel, channels24GHzBox)
            addRow(rowCount, channelsUNII1Label, channelsUNII1Box)
            addRow(rowCount, channelsUNII2Label, channelsUNII2Box)
            addRow(rowCount, channelsUNII2ExtLabel, channelsUNII2ExtBox)
            addRow(rowCount, channelsUNII3Label, channelsUNII3Box)
            addRow(rowCount, transmitPowerLabel, transmitPowerField.box)
            addRow(rowCount, roamingAggressivenessLabel, roamingAggressivenessField.box)
            addRow(rowCount, certLabel, certField)
            addRow(rowCount, certPasswordLabel, certPasswordField)
        }

        // The left grid holds identity, addressing and security. The right grid holds radio
        // settings and the certificate. The two grids sit side by side, HBOX_GAP apart.
        dialogPane.content = HBox(gridLeft, gridRight).apply {
            spacing = HBOX_GAP.toDouble()
        }
        graphic = SizedFontIcon(FontAwesomeSolid.WIFI, ICON_SIZE)
        isResizable = false

        // Styling relies on the dialog pane already having a scene. If it has none, the safe calls
        // skip the stylesheet and the window icons.
        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)
        // The two lines after this one also touch the window. They set both icon sizes on the
        // dialog's stage, and bind the OK button's text to the localized write label.
        dialogPane.prefWidth = WIDTH.toDouble()
        ((dialogPane.scene?.window) as? Stage)?.icons?.setAll(icon16, icon32)
        (dialogPane.lookupButton(ButtonType.OK) as? Button)?.textProperty()?.bind(bundle.stringBinding("label.Write"))

        // Reacts only to changes, so the form starts visible with OK enabled whatever the state at
        // construction. Hiding the content rather than removing it keeps its layout space, so the
        // dialog does not resize on disconnect.
        toolMenuViewModel.connected.addListener { _, _, newValue ->
            if (newValue) {
                dialogPane.content.isVisible = true
                dialogPane.lookupButton(ButtonType.OK)?.isDisable = false
            } else {
                dialogPane.content.isVisible = false
                dialogPane.lookupButton(ButtonType.OK)?.isDisable = true
            }
        }
    }

    /**
     * Starts in the directory last saved in the config, if any, and filters for PKCS #12 files
     * ending in .p12 or .pfx. The chooser is owned by the dialog's owner window. The chosen file's
     * parent is written back to the config only when a file was picked and it has a parent, so a
     * cancel keeps the previous directory.
     */
    private fun chooseCert(): File? {
        val chooser = FileChooser()
        conf[LastValuesSpec.certDir]?.let { chooser.initialDirectory = File(it) }
        chooser.extensionFilters.add(FileChooser.ExtensionFilter("PKCS #12", "*.p12", "*.pfx"))
        val file = chooser.showOpenDialog(owner)
        if (file != null) file.parent?.let { conf[LastValuesSpec.certDir] = it }
        return file
    }
}
