/*
 * Exercises LiveWireRepository against a StandInTool through ToolRig. It covers connecting over
 * TCP and over a serial line, reading and writing settings, applications and WLAN data,
 * downloading results, Bluetooth scan and bind, status errors, disconnects and certificate upload.
 * Most asynchronous calls are checked by waiting with rig.after for the event they emit on the
 * shared flows, or with poll for a reply to appear.
 */
package com.galletra.cellclutch.model

import com.galletra.cellclutch.model.enums.BatchStatus
import com.galletra.cellclutch.model.enums.Security
import com.galletra.cellclutch.model.enums.ToolError
import com.galletra.cellclutch.model.enums.WorkLight
import com.galletra.cellclutch.util.hashPem
import com.galletra.lwcomm.enum_.TmaFile
import com.galletra.lwcomm.msg.PostBluetoothReply
import java.io.File
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.readText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir

class LiveWireRepositoryTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh tool on its own port and
     * a fresh Koin application.
     */
    private val rig = ToolRig()
    private val repository = rig.repository

    @AfterTest
    fun close() = rig.close()

    @Test
    fun `connects over TCP and fetches the tool ident`() {
        rig.connect()
        runBlocking { repository.fetchToolIdent().join() }
        assertEquals("CCW 10-1000", repository.toolIdent?.toolIdentNr)
    }

    @Test
    fun `connects over a serial line and fetches the tool ident`(@TempDir dir: Path) {
        val program = dir.resolve("ttyUSB0").toString()
        // socat joins two pseudo-terminals. The repository opens the ttyUSB0 link and the tool
        // opens the tool-serial link.
        val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$program", "pty,raw,echo=0,link=$dir/tool-serial").start()
        try {
            // socat creates the links asynchronously, so both must exist before either side opens
            // them.
            poll { File(program).takeIf { it.exists() && File("$dir/tool-serial").exists() } }
            rig.tool.startSerial("$dir/tool-serial")
            rig.after<ConnectedEvent> { repository.connectSerial(program) }
            runBlocking { repository.fetchToolIdent().join() }
            assertEquals("CCW 10-1000", repository.toolIdent?.toolIdentNr)
        } finally {
            repository.disconnect()
            socat.destroy()
        }
    }

    @Test
    fun `an invalid address is reported on the exception flow`() {
        // Port 99999 is above 65535, so the address cannot be used. The test passes only if the
        // failure arrives as an exception event and is not thrown from connectTcp.
        rig.after<InvalidInetSocketAddressException> { repository.connectTcp("127.0.0.1:99999") }
    }

    @Test
    fun `reads the settings`() {
        rig.connect()
        // Both caches are read right after SettingsReadEvent, so both must be filled by the time
        // that event is emitted.
        rig.after<SettingsReadEvent> { repository.readGlobalSettings() }
        assertEquals(600u.toUShort(), repository.getSysSettings?.toolOffTimeout)
        assertEquals(true, repository.getSettings?.buzzer)
    }

    @Test
    fun `writes the settings as they read back`() = runBlocking {
        rig.connect()
        val settings = ToolSettings().apply {
            generalSettings.workLight = WorkLight.DIM
            advancedSettings.toolOffTimeOut = 5
            productInformation.note = "line 3"
        }
        settings.run { repository.writeGlobalSettings(generalSettings, advancedSettings, productInformation, serviceSettings) }
        // Compares the whole reply with what the local settings convert to, so any field lost on
        // the way fails here.
        assertEquals(settings.toGetCellClutchSettingsReply(), repository.getSettings())
        // The system settings are checked separately, because the toolOffTimeOut of 5 written
        // above is expected back as 300 rather than as written.
        assertEquals(300u.toUShort(), repository.getSystemSettings().toolOffTimeout)
    }

    @Test
    fun `writes the application, and a rejected one is reported`() = runBlocking {
        rig.connect()
        val forward = ForwardApplication().apply { phase1.active = true; phase1.speed = 700; tighteningPhase.speed = 300 }
        val reverse = ReverseApplication().apply { phase1.speed = 300 }
        rig.after<SettingsWrittenEvent> { repository.writeApplication(forward, reverse) }
        assertEquals(700.toShort(), repository.getApplication().forwardPhase1.speed)

        forward.phase1.speed = 5000
        // 5000 leads to InvalidApplicationException, and the speed read back stays 700, so the
        // rejected write changes nothing on the tool.
        rig.after<InvalidApplicationException> { repository.writeApplication(forward, reverse) }
        assertEquals(700.toShort(), repository.getApplication().forwardPhase1.speed)
    }

    @Test
    fun `writes and reads the WLAN settings`() {
        rig.connect()
        val wifi = WifiSettings(ssid = "workshop", security = Security.WPA_WPA2_PSK_AES, networkKey = "secret12")
        rig.after<WlanSettingsWrittenEvent> { repository.writeWlan(wifi) }
        rig.after<WlanSettingsReadEvent> { repository.readWlan() }
        assertEquals("workshop", repository.getWlan?.ssid)
        assertEquals("secret12", repository.getWlan?.pskPhrase)
    }

    @Test
    fun `downloads results keeping them, then erasing them`() {
        rig.connect()
        // getResults returns the results together with a completeness flag. erase = false leaves
        // the results on the tool.
        val (kept, complete) = repository.getResults(erase = false)!!
        assertEquals(listOf(101u, 102u, 103u, 104u, 105u), kept.map { it.totalRundownCounter })
        assertTrue(complete)
        assertEquals(BatchStatus.OK, kept[3].batchStatus)
        assertEquals(ToolError.T_SERVO_TOO_HIGH, kept[4].error)
        // Erasing returns the same five results once, and the next erasing download finds none.
        assertEquals(kept, repository.getResults(erase = true)!!.first)
        assertEquals(0, repository.getResults(erase = true)!!.first.size)
    }

    @Test
    fun `scans for Bluetooth devices and binds one`() {
        rig.connect()
        val posted = CopyOnWriteArrayList<PostBluetoothReply?>()
        // The list is thread-safe because the observer may run off the test thread while poll
        // reads the list.
        repository.postBluetoothObservers += { posted += it }
        repository.setBluetooth(null, null)
        // Polls until the reply with bdAddr 0 arrives. The names are sorted because the replies
        // may come in any order.
        poll { posted.find { it?.bdAddr == 0uL } }
        assertEquals(listOf("Barcode scanner", "Label printer"), posted.mapNotNull { it?.bdName }.sorted())

        val bound = rig.after<BluetoothBindSuccessEvent> { repository.setBluetooth(0x001a7dda7113u, null) }
        assertEquals("Barcode scanner", bound.device.name)
        rig.after<BluetoothBindFailEvent> { repository.setBluetooth(0x1u, null) }
    }

    @Test
    fun `reports a tool status error from the keep-alive`() {
        rig.connect()
        // Only the tool's statusFlags change here. The event has to come from the repository
        // noticing the change through its keep-alive.
        val event = rig.after<ToolStatusErrorEvent> { rig.tool.identity.setProperty("statusFlags", "${0xc8}") }
        assertEquals(ToolError.T_SERVO_TOO_HIGH, event.error)
    }

    @Test
    fun `reports a lost connection, but a disconnect as such`() {
        rig.connect()
        rig.after<DisconnectedEvent> { repository.disconnect() }
        rig.connect()
        rig.after<ConnectionLostEvent> { rig.tool.stop() }
        assertNull(repository.client)
        // Exactly one ConnectionLostEvent is counted over the whole test, so the deliberate
        // disconnect earlier produced none.
        assertEquals(1, rig.events.count { it is ConnectionLostEvent })
    }

    @Test
    fun `uploads client certificate, key and CA certificate with their checksums`(@TempDir dir: Path) {
        // util/Cert.kt runs openssl/x64/bin/openssl.exe under user.dir, read when its file class loads: the
        // stand-in in stubs/.
        val userDir = System.getProperty("user.dir")
        // Set for this test only and restored in finally, so the other tests in the class resolve
        // paths against the real user.dir.
        System.setProperty("user.dir", File(userDir, "stubs").path)
        try {
            uploadCertificates(dir)
        } finally {
            System.setProperty("user.dir", userDir)
        }
    }

    private fun uploadCertificates(dir: Path) {
        fun openssl(vararg args: String) =
            check(ProcessBuilder("openssl", *args).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0)
        for (name in listOf("ca", "client")) openssl("req", "-x509", "-newkey", "ec", "-pkeyopt",
            "ec_paramgen_curve:prime256v1", "-nodes", "-keyout", "$name.key", "-out", "$name.pem", "-subj", "/CN=$name")
        // The PKCS#12 file carries the client certificate and key plus the CA certificate,
        // protected by the password that is passed to writeCert.
        openssl("pkcs12", "-export", "-in", "client.pem", "-inkey", "client.key", "-certfile", "ca.pem",
            "-out", "client.p12", "-passout", "pass:secret")
        val caHash = dir.resolve("ca.pem").readText().hashPem()
        rig.connect()
        repository.writeCert(WifiSettings(cert = dir.resolve("client.p12").toString(), certPassword = "secret"))
        // Waits until the tool's checksum file holds the CA certificate's hash before the uploaded
        // files are compared.
        poll { rig.tool.files[TmaFile.CELLCLUTCH_MD5_CHECKSUM]?.takeIf { it.decodeToString() == caHash } }
        // Every uploaded file is decoded and hashed the same way as the expected PEM files, so
        // each comparison is hash against hash.
        val files = rig.tool.files.mapValues { it.value.decodeToString().hashPem() }
        assertEquals(dir.resolve("client.pem").readText().hashPem(), files[TmaFile.CELLCLUTCH_CLIENT_CERT])
        assertEquals(dir.resolve("client.key").readText().hashPem(), files[TmaFile.CELLCLUTCH_CLIENT_PRIVATE_KEY])
        assertEquals(caHash, files[TmaFile.CELLCLUTCH_ROOT_CERT])
    }
}
