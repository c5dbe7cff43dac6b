/*
 * Tests the Hitung Kas screen, where cash counts per denomination are summed into today's
 * daily_user row. SET MODAL stores the sum as the day's modal, and SIMPAN SETORAN stores it as
 * setoran. The first test goes through refusal without a modal, setting the modal, saving the
 * setoran and printing with CETAK. The second starts from a row whose modal is already set and
 * shows that changing it needs a valid password in an authorisation dialog. kasHariIni reads the
 * database directly, so asserts after a click poll with waitUntil.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.DailyUserEntity
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.kolom
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru
import snr.keikopos.tungguSnackbarHilang

/** Hitung Kas bagian Laporan (grup Kasir): modal dan setoran kasir hari ini tersimpan di daily_user. */
@OptIn(ExperimentalTestApi::class)
class HitungKasTest {

    /**
     * Tabs, the selected navigation item and the printer name are shared singletons, so they are
     * reset for the next test.
     */
    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
        SessionManager.getInstance().printerName = ""
    }

    /**
     * A getter, so the date is re-read on every use in yyyy-MM-dd form.
     */
    private val hariIni get() = LocalDate.now().toString()

    /**
     * Returns null when no row for that user exists today; the first matching row is used.
     */
    private fun kasHariIni(userId: String): DailyUserEntity? = runBlocking {
        DatabaseHelper.database.dailyUserDao().selectTanggal(hariIni).firstOrNull { it.userId == userId }
    }

    private fun ComposeUiTest.bukaHitungKas() {
        bukaLaporan("Hitung Kas")
        tunggu("Total hitung")
    }

    /**
     * Waits for any snackbar to disappear before clicking, and clicks the last node with that
     * text.
     */
    private fun ComposeUiTest.klik(teks: String) {
        tungguSnackbarHilang()
        onAllNodesWithText(teks).onLast().performClick()
    }

    @Test
    fun theCountIsSetAsModalThenSavedAsSetoranAndPrinted() = runDesktopComposeUiTest(1280, 900) {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        // The temporary folder is set as printerName, and CETAK writes the receipt there as a file
        // that the test reads back.
        val folder = Files.createTempDirectory("hitung-kas").toFile()
        SessionManager.getInstance().apply {
            simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
            printerName = folder.path
        }
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        bukaHitungKas()
        tunggu("Modal hari ini belum di-SET")

        // Setoran sebelum modal di-SET ditolak, tidak ada baris tersimpan.
        kolom("100.000").performTextReplacement("3")
        // Saving a setoran with no modal set must show the warning and create no row.
        klik("SIMPAN SETORAN")
        tunggu("Pastikan modal sudah di-SET")
        assertEquals(null, kasHariIni("KASIR1"))

        // Hitungan pagi: 2 × 100.000 menjadi modal.
        kolom("100.000").performTextReplacement("2")
        klik("SET MODAL")
        // 2 × 100,000 = 200,000 is stored as the modal.
        waitUntil(timeoutMillis = 30_000) { kasHariIni("KASIR1")?.modal == 200_000.0 }
        assertEquals(0.0, kasHariIni("KASIR1")?.setoran)
        // The row id is the date without dashes followed by the user id.
        assertEquals(LocalDate.now().toString().replace("-", "") + "KASIR1", kasHariIni("KASIR1")?.id)
        tunggu("Modal hari ini: ")

        // Hitungan akhir: 3 × 100.000 + 1 × 50.000 + 4 × 2.000 + 5 × 500 = 360.500 sebagai setoran.
        kolom("100.000").performTextReplacement("3")
        kolom("50.000").performTextReplacement("1")
        kolom("2.000").performTextReplacement("4")
        kolom("500").performTextReplacement("5")
        klik("SIMPAN SETORAN")
        waitUntil(timeoutMillis = 30_000) { kasHariIni("KASIR1")?.setoran == 360_500.0 }
        // The modal stays 200,000, so saving the setoran updated the same row without touching the
        // modal.
        assertEquals(200_000.0, kasHariIni("KASIR1")?.modal)

        klik("CETAK")
        // The receipt file name starts with hitungkas- and the user id.
        waitUntil(timeoutMillis = 30_000) { folder.listFiles().orEmpty().any { it.name.startsWith("hitungkas-KASIR1") } }
        val struk = folder.listFiles()!!.first { it.name.startsWith("hitungkas-KASIR1") }.readText()
        assertTrue("HITUNG KAS" in struk && "KASIR1 - kasir1" in struk, struk)
        assertTrue(Regex("100\\.000 x 3 +300\\.000").containsMatchIn(struk), struk)
        assertTrue(Regex("TOTAL +360\\.500").containsMatchIn(struk), struk)
        // Removes the temporary receipt folder.
        folder.deleteRecursively()
    }

    @Test
    fun changingASetModalNeedsAnEditingUsersPassword() = runDesktopComposeUiTest(1280, 900) {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("spv" to "spv123")
        runBlocking {
            val db = DatabaseHelper.database
            // The Kasir role only has Penjualan access.
            db.hakAksesDao().upsert(HakAksesEntity("Kasir", "Kasir", "[\"Penjualan\"]"))
            db.userDao().upsert(UserEntity("KASIR2", "KASIR2", "kasir2", "k2", "Kasir"))
            // Creates today's row for KASIR2 with a modal of 150,000, so the modal counts as
            // already set when the screen opens.
            RepositoryHelper.switcher.localDailyUserRepository
                .postDailyUser(hariIni.replace("-", "") + "KASIR2", hariIni, "KASIR2", 150_000.0, 0.0)
        }
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR2", "KASIR2", "kasir2", "k2", "Kasir"), "k2", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        bukaHitungKas()
        tunggu("Kasir: KASIR2 - kasir2")
        tunggu("Modal hari ini: ")

        // The value goes into the Modal field directly instead of being summed from denomination
        // counts.
        kolom("Modal").performTextReplacement("175000")
        klik("SET MODAL")
        tunggu("Otorisasi")
        kolom("Password").performTextReplacement("salah")
        onAllNodesWithText("OTORISASI").onLast().performClick()
        tunggu("Password salah")
        // A wrong password leaves the stored modal at 150,000.
        assertEquals(150_000.0, kasHariIni("KASIR2")?.modal)

        // spv's password, registered through isiKasir, authorises the change and the modal becomes
        // 175,000.
        kolom("Password").performTextReplacement("spv123")
        onAllNodesWithText("OTORISASI").onLast().performClick()
        waitUntil(timeoutMillis = 30_000) { kasHariIni("KASIR2")?.modal == 175_000.0 }
    }
}
