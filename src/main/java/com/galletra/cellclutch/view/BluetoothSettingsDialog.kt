/*
 * A modal dialog for choosing one of the Bluetooth devices found by the view model and an IPv4
 * address from a fixed set, while it shows the tool's Bluetooth MAC and whether a scan is running.
 * The device list follows the view model through a listener. The dialog closes itself when the
 * tool disconnects and removes both listeners once it is hidden. showAndWaitEx returns the chosen
 * device together with the chosen address.
 */
package com.galletra.cellclutch.view

import com.galletra.cellclutch.model.BluetoothDevice
import com.galletra.cellclutch.model.MessageBundle
import com.galletra.cellclutch.util.toIPv4Address
import com.galletra.cellclutch.view.component.CopyableLabel
import com.galletra.cellclutch.view.component.SizedFontIcon
import com.galletra.cellclutch.view.component.TwoLineLabel
import com.galletra.cellclutch.viewmodel.ToolMenuViewModel
import com.galletra.cellclutch.viewmodel.WifiSettingsViewModel

import inet.ipaddr.ipv4.IPv4Address

import java.util.Optional
import java.util.concurrent.Callable

import javafx.beans.binding.Bindings
import javafx.beans.value.ChangeListener
import javafx.collections.ObservableList
import javafx.scene.control.Button
import javafx.scene.control.ButtonType
import javafx.scene.control.ComboBox
import javafx.scene.control.Label
import javafx.scene.image.Image
import javafx.scene.layout.GridPane
import javafx.stage.Modality
import javafx.stage.Stage

import jfxtras.styles.jmetro.FlatChoiceDialog
import jfxtras.styles.jmetro.JMetro
import jfxtras.styles.jmetro.Style

import org.controlsfx.tools.Utils
import org.kordamp.ikonli.fontawesome5.FontAwesomeBrands
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid

class BluetoothSettingsDialog(bundle: MessageBundle,
                              wifiSettingsViewModel: WifiSettingsViewModel,
                              toolMenuViewModel: ToolMenuViewModel
) : FlatChoiceDialog<BluetoothDevice>(wifiSettingsViewModel.bluetoothDevices.value.firstOrNull(),
    wifiSettingsViewModel.bluetoothDevices) {

    companion object {
        private const val WIDTH = 500
        private const val ICON_SIZE = 32
        private const val VGAP = 10

        /**
         * These are seven candidate addresses whose last octet runs from 101 to 107; mapNotNull
         * drops any string that toIPv4Address turns into null.
         */
        private val ipAddresses: List<IPv4Address> =
            (101..107).mapNotNull { "192.168.245.$it".toIPv4Address() }
    }

    /**
     * requireNotNull makes construction fail right away if the stylesheet resource is absent.
     */
    private val styleSheet = requireNotNull(javaClass.classLoader.getResource("css/style.css")).toExternalForm()

    /**
     * use closes the resource stream once the image has loaded.
     */
    private val icon16 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_16x16.png").use { Image(it) }
    private val icon32 = javaClass.classLoader.getResourceAsStream("png/C_CellClutch_32x32.png").use { Image(it) }

    private val refreshButton = Button().apply {
        graphic = SizedFontIcon(FontAwesomeSolid.SYNC)
        setOnAction {
            wifiSettingsViewModel.scanBluetooth()
        }
    }

    private val ipLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.IPv4Address"))
    }

    private val ip = ComboBox<IPv4Address>().apply {
        items.addAll(ipAddresses)
        // Preselecting the first address gives ip.value a value even if the user never touches the
        // box.
        valueProperty().set(items.firstOrNull())
    }

    private val bluetoothMacLabel = TwoLineLabel().apply {
        textProperty().bind(bundle.stringBinding("label.BluetoothMac"))
    }
    private val bluetoothMacField = CopyableLabel(bundle).apply {
        // The binding depends on bluetoothMac, so the label updates on each change; a null MAC
        // gives null text.
        textProperty().bind(Bindings.createStringBinding(Callable {
            wifiSettingsViewModel.bluetoothMac.value?.toNormalizedString()
        }, wifiSettingsViewModel.bluetoothMac))
    }

    private val scanInProgressLabel = Label().apply {
        textProperty().bind(bundle.stringBinding("label.ScanInProgress"))
        styleClass.add("warn-text")
        visibleProperty().bind(wifiSettingsViewModel.bluetoothScanInProgress)
    }

    init {
        initOwner(Utils.getWindow(null))
        initModality(Modality.APPLICATION_MODAL)
        // The title follows the header text, so binding the header on the next line also sets the
        // window title.
        titleProperty().bind(Bindings.concat(
            bundle.stringBinding("label.WindowTitle"), " - ", headerTextProperty()))
        headerTextProperty().bind(bundle.stringBinding("label.BluetoothSettings"))
        contentTextProperty().bind(bundle.stringBinding("label.Device"))

        // The base dialog's grid holds the content label and the device combo. They move to row 1
        // to free row 0 for the MAC row. The refresh button goes in a new column next to the
        // combo, the IP row follows the last row, and the scan notice spans two columns
        // underneath. If the content is not a GridPane, no layout changes are made.
        with(dialogPane.content as? GridPane) {
            this?.let {
                it.vgap = VGAP.toDouble()
                it.children.forEach { GridPane.setRowIndex(it, 1) }
                it.add(refreshButton, it.columnCount, 1)
                it.addRow(0, bluetoothMacLabel, bluetoothMacField)
                it.addRow(it.rowCount, ipLabel, ip)
                it.add(scanInProgressLabel, 0, it.rowCount, 2, 1)
            }
        }

        graphic = SizedFontIcon(FontAwesomeBrands.BLUETOOTH_B, ICON_SIZE)

        isResizable = false

        // Fix style and window icon
        JMetro(dialogPane.scene, Style.LIGHT)
        dialogPane.scene?.stylesheets?.add(styleSheet)
        dialogPane.prefWidth = WIDTH.toDouble()
        (dialogPane.scene?.window as? Stage)?.icons?.setAll(icon16, icon32)

        // OK button text, disabled while nothing is selected or a scan runs
        with(dialogPane.lookupButton(ButtonType.OK) as? Button) {
            this?.run {
                textProperty()?.bind(bundle.stringBinding("label.Write"))
                // OK stays disabled while no device is selected or a Bluetooth scan is in
                // progress.
                disableProperty().bind(
                    selectedItemProperty().isNull.or(wifiSettingsViewModel.bluetoothScanInProgress))
            }
        }

        // Close dialog when tool disconnected
        val closeOnDisconnect = ChangeListener<Boolean> { _, _, new ->
            if (!new) close()
        }
        toolMenuViewModel.connected.addListener(closeOnDisconnect)

        // Whenever the device list property reports a change, the dialog's items are replaced with
        // the contents of the new list.
        val updateItems = ChangeListener<ObservableList<BluetoothDevice>> { _, _, new ->
            items.setAll(new)
        }
        wifiSettingsViewModel.bluetoothDevices.addListener(updateItems)
        // The view models outlive the dialog.
        setOnHidden {
            toolMenuViewModel.connected.removeListener(closeOnDisconnect)
            wifiSettingsViewModel.bluetoothDevices.removeListener(updateItems)
        }
    }

    /**
     * On OK this yields the selected device paired with the address shown in the IP box;
     * cancelling or closing yields an empty Optional.
     */
    fun showAndWaitEx(): Optional<Pair<BluetoothDevice, IPv4Address>> =
        showAndWait().map {
            Optional.of(it to ip.value)
        }.orElse(Optional.empty())
}
