package com.galletra.cellclutch.view.util

import com.sun.jna.platform.win32.COM.COMUtils
import com.sun.jna.platform.win32.COM.Wbemcli
import com.sun.jna.platform.win32.COM.WbemcliUtil
import com.sun.jna.platform.win32.OleAuto
import com.sun.jna.platform.win32.Variant
import com.sun.jna.ptr.IntByReference

class CheckDriverUSB(vendor: String, device: String, private val classGuid: String) {
    /**
     * vendor and device are inserted verbatim, so any HardwareID containing
     * "<vendor>&PID_<device>" matches.
     */
    private val query = "SELECT ClassGuid, IsSigned FROM Win32_PnPSignedDriver " +
            "WHERE HardwareID LIKE '%$vendor&PID_$device%'"

    /**
     * Run the query and performs the ClassGuid test
     * @return `true` if the device is installed with the expected ClassGuid, `false` if it is
     * installed with another ClassGuid and `null` if the device is not found or has no ClassGuid.
     */
    fun check(): Boolean? {
        var wbemServices: Wbemcli.IWbemServices? = null
        var enumerator: Wbemcli.IEnumWbemClassObject? = null
        try {
            wbemServices = WbemcliUtil.connectServer("ROOT\\CIMV2")
            enumerator = wbemServices?.ExecQuery("WQL", query, 288, null)
            var result: Array<Wbemcli.IWbemClassObject?>? = null
            val pVal = Variant.VARIANT.ByReference()
            val pType = IntByReference()
            val plFlavor = IntByReference()
            try {
                // Only the first matching driver is inspected, even when several entries match.
                result = enumerator?.Next(Wbemcli.WBEM_INFINITE, 1)
                if (result == null || result.isEmpty()) {
                    return null
                }
                COMUtils.checkRC(result[0]?.Get("ClassGuid", 0, pVal, pType, plFlavor))
                val classGuid = pVal.stringValue()
                // An empty ClassGuid gives null rather than false, so callers can tell a missing
                // GUID from a mismatch.
                return if (classGuid != "") {
                    classGuid == this.classGuid
                } else {
                    null
                }
            } finally {
                // Cleared in finally so the VARIANT is freed even when checkRC throws.
                OleAuto.INSTANCE.VariantClear(pVal)
                if (result != null && result.isNotEmpty()) {
                    result[0]?.Release()
                }
            }
        } finally {
            // The enumerator is released before the services connection it came from.
            enumerator?.Release()
            wbemServices?.Release()
        }
    }
}
