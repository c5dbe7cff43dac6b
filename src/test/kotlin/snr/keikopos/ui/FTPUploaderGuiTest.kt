/*
 * Drives the upload panel from buildMainPanel as a user would, against a local FTP server from
 * ftpLokal() that is stopped after each test. The test fills each text field found by its label,
 * clears the only check box and clicks "Start Upload". It then polls the log area until the text
 * contains "Done." or 30 seconds pass. One test checks that the release folder appears under rilis
 * in the server's home; the other checks that a wrong password is logged and no rilis folder is
 * created.
 */
package snr.keikopos.ui

import java.awt.Container
import java.io.File
import javax.swing.AbstractButton
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.SwingUtilities
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import snr.keikopos.folderRilis
import snr.keikopos.ftpLokal

class FTPUploaderGuiTest {
    private val ftp = ftpLokal()

    @AfterTest
    fun tutup() = ftp.stop()

    /**
     * Depth-first flattening that lists each component before its children, so semua() reaches
     * fields nested at any depth of the panel.
     */
    private fun Container.semua(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.semua() ?: emptyList()) }

    /** Isi jendela unggah seperti pengguna, tekan "Start Upload" (dry-run dimatikan), tunggu "Done.". */
    private fun unggahLewatJendela(lokal: File, password: String): String {
        lateinit var log: JTextArea
        // The panel is built and changed on the Swing event thread, and invokeAndWait blocks until
        // that finishes. This ensures log is assigned before the polling loop reads it.
        SwingUtilities.invokeAndWait {
            val panel = buildMainPanel()
            fun isi(label: String, nilai: String) {
                // Takes the first container holding a JLabel whose trimmed text equals the label,
                // then sets the first JTextField in that same container. first throws if no such
                // row or field exists.
                val baris = panel.semua().filterIsInstance<Container>().first { c -> c.components.any { it is JLabel && it.text.trim() == label } }
                (baris.components.first { it is JTextField } as JTextField).text = nilai
            }
            isi("Local updates dir:", lokal.path)
            isi("Remote base:", "/rilis")
            isi("Host:", ftp.alamat)
            isi("Username:", "rilis")
            isi("Password:", password)
            // single() fails the test unless the panel has exactly one check box.
            panel.semua().filterIsInstance<JCheckBox>().single().isSelected = false
            log = panel.semua().filterIsInstance<JTextArea>().single()
            panel.semua().filterIsInstance<AbstractButton>().first { it.text == "Start Upload" }.doClick()
        }
        val batas = System.currentTimeMillis() + 30_000
        var teks = ""
        // On timeout the loop ends and returns the text collected so far, which makes the later
        // assertions fail with the log printed.
        while (!teks.contains("Done.") && System.currentTimeMillis() < batas) {
            Thread.sleep(100)
            // The log text is read on the event thread, like every other access to the components.
            SwingUtilities.invokeAndWait { teks = log.text }
        }
        println(teks)
        return teks
    }

    @Test
    fun windowUploadsTheReleaseFolder() {
        val log = unggahLewatJendela(folderRilis(), "rahasia")

        assertContains(log, "Uploaded: config.xml -> /rilis/config.xml")
        assertContains(log, "Uploaded: app/composeApp-jvm-2.0.jar -> /rilis/app/composeApp-jvm-2.0.jar")
        // Checks the uploaded files on the server's disk, not only the log lines.
        assertTrue(File(ftp.home, "rilis/config.xml").isFile && File(ftp.home, "rilis/app/composeApp-jvm-2.0.jar").isFile)
    }

    @Test
    fun windowReportsAWrongPassword() {
        val log = unggahLewatJendela(folderRilis(), "salah")

        assertContains(log, "ERROR: FTP login failed for user rilis")
        // A failed login must leave no rilis folder in the server's home.
        assertFalse(File(ftp.home, "rilis").exists())
    }
}
