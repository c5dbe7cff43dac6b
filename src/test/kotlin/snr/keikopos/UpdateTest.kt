/*
 * Exercises the update download end to end. ConfigGenerator writes config.xml for a temporary
 * server folder, a stub HTTP server serves that folder on loopback, and periksaDanUnduhUpdate
 * downloads into a fresh install folder. The result is read back through StateUnduhanUpdate's
 * fase, persen and pesanGalat. A file that is listed in the config but missing on the server must
 * end in GAGAL and return false, never SELESAI.
 */
package snr.keikopos

import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import snr.keikopos.global.FaseUnduhan
import stubs.update.UpdateStubServer

class UpdateTest {
    init {
        TestHome.pakai()
    }

    /** Folder server update: `app/` berisi dua berkas rilis, `config.xml` dibuat ConfigGenerator. */
    private val folderServer = Files.createTempDirectory("server-update").toFile().also {
        File(it, "app").mkdirs()
        File(it, "app/composeApp-jvm-2.0.jar").writeBytes(ByteArray(5000) { i -> (i * 7).toByte() })
        File(it, "app/catatan-rilis.txt").writeText("versi 2.0")
    }
    /**
     * The server starts during field initialisation, so each test instance has its own port, and
     * tutup stops it afterwards.
     */
    private val server = UpdateStubServer(folderServer).start()
    private val urlConfig = "http://127.0.0.1:${server.port}/config.xml"
    private val installDir = Files.createTempDirectory("pasang").toFile()

    @AfterTest
    fun tutup() = server.stop()

    /**
     * The arguments are the folder to scan, where to write config.xml, and the base URL that the
     * listed files are fetched from.
     */
    private fun generate(): Keluaran = jalankanMain(
        "snr.keikopos.ConfigGeneratorKt",
        File(folderServer, "app").path, File(folderServer, "config.xml").path, "http://127.0.0.1:${server.port}/app/",
    )

    @Test
    fun generatedConfigurationIsReadAndItsFilesDownloadedFromTheLocalServer() {
        assertContains(generate().out, "Berhasil generate")

        val siap = periksaDanUnduhUpdate(urlConfig, installDir.toPath())

        assertTrue(siap)
        assertEquals(FaseUnduhan.SELESAI, StateUnduhanUpdate.fase.value)
        assertEquals(100, StateUnduhanUpdate.persen.intValue)
        // Downloads land under TEMP_UPDATE_DIR_NAMA inside installDir. Matching by content means
        // the test does not rely on file names or folder layout.
        val terunduh = File(installDir, TEMP_UPDATE_DIR_NAMA).walkTopDown().filter { it.isFile }.map { it.readBytes() }.toList()
        assertTrue(terunduh.any { it.contentEquals(File(folderServer, "app/composeApp-jvm-2.0.jar").readBytes()) })
        assertTrue(terunduh.any { it.contentEquals("versi 2.0".toByteArray()) })
    }

    @Test
    fun aFileMissingOnTheServerLeavesTheUpdateFailedNotFinished() {
        generate()
        // The file is deleted after the config is generated, so config.xml still lists it while
        // the server can no longer serve it.
        File(folderServer, "app/catatan-rilis.txt").delete()

        val siap = periksaDanUnduhUpdate(urlConfig, installDir.toPath())

        assertFalse(siap)
        assertEquals(FaseUnduhan.GAGAL, StateUnduhanUpdate.fase.value)
        assertContains(StateUnduhanUpdate.pesanGalat.value, "Gagal mengunduh update:")
    }
}
