/*
 * Runs the uploader's main method in-process against a stub FTP server on loopback. The tests
 * check four things: the per-file "Uploaded" lines, that the remote jar is byte-for-byte identical
 * to the local one, that a wrong password uploads nothing, and what happens on a second run. On
 * that second run, unchanged files are skipped, config.xml is still sent, and only stale jars
 * named like the component are removed.
 */
package snr.keikopos

import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class FTPUploaderTest {
    private val ftp = ftpLokal()

    @AfterTest
    fun tutup() = ftp.stop()

    @Test
    fun uploadsTheReleaseFolderAndListsEachFile() {
        val rilis = folderRilis()
        // The arguments are, in order: local release folder, remote root, host, user and password.
        // The password must match the one ftpLokal gives the stub.
        val hasil = jalankanMain("snr.keikopos.FTPUploaderKt", rilis.path, "/pos", ftp.alamat, "rilis", "rahasia")

        assertContains(hasil.out, "Uploaded: config.xml -> /pos/config.xml")
        assertContains(hasil.out, "Uploaded: app/composeApp-jvm-2.0.jar -> /pos/app/composeApp-jvm-2.0.jar")
        // The count of 2 matches folderRilis, which holds config.xml plus one jar.
        assertContains(hasil.out, "Uploaded: 2")
        assertContentEquals(File(rilis, "app/composeApp-jvm-2.0.jar").readBytes(), File(ftp.home, "pos/app/composeApp-jvm-2.0.jar").readBytes())
        assertTrue(File(ftp.home, "pos/config.xml").isFile)
    }

    @Test
    fun refusesAWrongPasswordAndUploadsNothing() {
        val hasil = jalankanMain("snr.keikopos.FTPUploaderKt", folderRilis().path, "/pos", ftp.alamat, "rilis", "salah")

        assertContains(hasil.err, "FTP login failed for user rilis")
        assertFalse(File(ftp.home, "pos").exists())
    }

    @Test
    fun secondRunSkipsUnchangedFilesButConfigAndDeletesOnlyStaleComponentJars() {
        val rilis = folderRilis()
        File(ftp.home, "pos/app").mkdirs()
        File(ftp.home, "pos/app/composeApp-jvm-1.0.jar").writeText("lama")
        // This jar does not match the component name, so the uploader has to leave it in place.
        File(ftp.home, "pos/app/pustaka-lain.jar").writeText("bukan komponen")
        jalankanMain("snr.keikopos.FTPUploaderKt", rilis.path, "/pos", ftp.alamat, "rilis", "rahasia")

        val lagi = jalankanMain("snr.keikopos.FTPUploaderKt", rilis.path, "/pos", ftp.alamat, "rilis", "rahasia")

        assertContains(lagi.out, "Uploaded: config.xml -> /pos/config.xml")
        // Only the jar is skipped, so the count is 1. config.xml is uploaded again even though it
        // is unchanged, as the previous assertion shows.
        assertContains(lagi.out, "Skipped (unchanged): 1")
        assertFalse(File(ftp.home, "pos/app/composeApp-jvm-1.0.jar").exists())
        assertTrue(File(ftp.home, "pos/app/pustaka-lain.jar").exists())
    }
}
