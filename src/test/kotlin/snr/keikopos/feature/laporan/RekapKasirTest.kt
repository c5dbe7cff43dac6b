/*
 * Checks the Rekap Kasir cashier recap. One UI test seeds a day's sales, a cash-out and a counted
 * deposit, then checks each recap line, the printed text file and the drill-down into Kas Keluar.
 * Two more tests call hitungRekapKasir directly. They check a credit nota settled on a later day
 * and how non-cash returns move the non-cash total. kasirLogin seeds the chart of accounts and
 * connected accounts besides the login and the stock.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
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
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.laporan.rekap_kasir.DokumenRekap
import snr.keikopos.feature.laporan.rekap_kasir.JenisDokumen
import snr.keikopos.feature.laporan.rekap_kasir.hitungRekapKasir
import snr.keikopos.feature.laporan.rekap_kasir.muatDokumenRekap
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.global.formatCurrency
import snr.keikopos.isiKasir
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Rekap Kasir bagian Laporan: transaksi kasir hari itu per komponen, total kas, rincian dan cetak. */
@OptIn(ExperimentalTestApi::class)
class RekapKasirTest {

    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
        // Undoes the printer name that the print test points at a temporary folder.
        SessionManager.getInstance().printerName = ""
    }

    private fun kasirLogin() {
        sesiDiBalikLisensi(tenantBaru())
        runBlocking {
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        isiStokAwal()
    }

    /**
     * The header id is "JH-" plus the nota number; the piutang test links its payment to
     * "JH-PJ-9". The quantity is derived from the total at 1500 each: 3000 gives 2 and 1500 gives
     * 1.
     */
    private fun nota(noTrx: String, tanggal: String, total: Double, bayar: Double, kembali: Double = 0.0, sisa: Double = 0.0) = runBlocking {
        RepositoryHelper.switcher.jualRepository.saveJual(
            JualHeadModel("JH-$noTrx", noTrx, tanggal, customer = "C-1", namaCustomer = "Budi", userId = "KASIR1", lokasi = "TK",
                subTotal = total, total = total, bayar = bayar, kembali = kembali, sisa = sisa),
            listOf(JualDetailModel(id = "", idTrx = noTrx, kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = total / 1500.0,
                harga = 1500.0, satuan = "PCS", lokasi = "TK", hpp = 1000.0, subTotal = total)),
        )
    }

    @Test
    fun aCashierDaySalesAndCashOutShowInTheRecapWithTheirCashTotalAndPrint() = runDesktopComposeUiTest(1280, 900) {
        kasirLogin()
        val hariIni = LocalDate.now().toString()
        // PJ-1 is cash: 3000 billed, 5000 paid, 2000 change.
        nota("PJ-1", "$hariIni 09:00:00", total = 3000.0, bayar = 5000.0, kembali = 2000.0)
        // PJ-2 is fully on credit: nothing paid, 1500 left.
        nota("PJ-2", "$hariIni 10:00:00", total = 1500.0, bayar = 0.0, sisa = 1500.0)
        runBlocking {
            // Records a 500 cash-out described as Bensin.
            RepositoryHelper.switcher.kasKeluarRepository.simpan(
                KasKeluarModel("KK-1", "KK-1", "$hariIni 11:00:00", "5111011004", jumlah = 500.0, keterangan = "Bensin", userId = "KASIR1"),
            )
        }
        // Setoran dari Hitung Kas kasir hari itu: selisihnya terhadap total tunai.
        runBlocking { RepositoryHelper.switcher.localDailyUserRepository.postDailyUser(hariIni.replace("-", "") + "KASIR1", hariIni, "KASIR1", null, 2000.0) }
        val folderStruk = Files.createTempDirectory("struk-rekap").toFile()
        // The recap is printed into this folder. The file name checked below is rekap-, then the
        // date without dashes, then KASIR1, .txt.
        SessionManager.getInstance().printerName = folderStruk.path

        bukaLaporan("Rekap Kasir")
        tunggu("Kasir: KASIR1")

        // Waits until a single node holds both the label and the amount formatted by
        // formatCurrency.
        fun baris(label: String, nilai: Double) {
            waitUntil(timeoutMillis = 30_000) {
                onAllNodes(hasText(label) and hasText(formatCurrency(nilai))).fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Sales are 3000 cash + 1500 credit = 4500.
        baris("Penjualan", 4500.0)
        baris("  - Tunai", 3000.0)
        baris("  - Kredit", 1500.0)
        baris("(-) Kas Keluar", 500.0)
        // Cash total is cash sales minus cash-out: 3000 − 500 = 2500.
        baris("Total Tunai", 2500.0)
        baris("Setoran", 2000.0)
        // The difference is the deposit minus the cash total: 2000 − 2500 = −500.
        baris("Selisih", -500.0)

        onNodeWithText("CETAK").performClick()
        val struk = File(folderStruk, "rekap-${hariIni.replace("-", "")}KASIR1.txt")
        waitUntil(timeoutMillis = 30_000) { struk.exists() }
        val teks = struk.readText()
        assertTrue("Kasir: KASIR1" in teks && "(-) Kas Keluar" in teks, teks)
        // The printed Total Tunai line must end with the same formatted 2500 that the screen
        // shows.
        assertTrue(teks.lines().any { it.startsWith("Total Tunai") && it.endsWith(formatCurrency(2500.0)) }, teks)

        // Clicking the Kas Keluar line opens its documents, where the Bensin entry KK-1 must
        // appear.
        onNodeWithText("(-) Kas Keluar").performClick()
        tunggu("Bensin")
        tunggu("KK-1")
    }

    @Test
    fun aCreditNotaSettledAfterItsDayStaysCreditInThatDayAndCountsAsReceivableCashOnThePaymentDay() {
        kasirLogin()
        val kemarin = LocalDate.now().minusDays(1).toString()
        val hariIni = LocalDate.now().toString()
        // PJ-9 is dated yesterday and sold wholly on credit.
        nota("PJ-9", "$kemarin 15:00:00", total = 3000.0, bayar = 0.0, sisa = 3000.0)
        runBlocking {
            // The 3000 cash payment arrives today, linked to the nota's header id JH-PJ-9.
            RepositoryHelper.switcher.piutangRepository.simpan(listOf(
                PiutangModel("C-1", "Budi", tanggal = "$hariIni 08:00:00", bayar = 3000.0, tunai = 3000.0,
                    jualId = "JH-PJ-9", noFaktur = "PJ-9", userId = "KASIR1"),
            ))
        }
        val switcher = RepositoryHelper.switcher
        val rekapKemarin = runBlocking {
            // Documents are loaded for the same one-day range that is passed to hitungRekapKasir.
            hitungRekapKasir("KASIR1", kemarin, kemarin, 0.0, 0.0, muatDokumenRekap(switcher, kemarin, kemarin)).rekap
        }
        assertEquals(3000.0, rekapKemarin.totalSalesKredit)
        // Yesterday's recap keeps PJ-9 as credit and counts no cash for it.
        assertEquals(0.0, rekapKemarin.totalCash)

        val rekapHariIni = runBlocking {
            hitungRekapKasir("KASIR1", hariIni, hariIni, 0.0, 0.0, muatDokumenRekap(switcher, hariIni, hariIni)).rekap
        }
        assertEquals(3000.0, rekapHariIni.piutangCash)
        assertEquals(3000.0, rekapHariIni.totalCash)
        // Today's recap counts the 3000 as receivable cash but no sales, because the nota is dated
        // yesterday.
        assertEquals(0.0, rekapHariIni.totalSales)
    }

    @Test
    fun aNonCashSalesReturnLowersAndAPurchaseReturnRaisesTheNonCashTotalAsOnTheCashSide() {
        val d = LocalDate.now().toString()
        // The two documents are built in memory, so no database is involved in this test.
        val rekap = hitungRekapKasir("KASIR1", d, d, 0.0, 0.0, listOf(
            DokumenRekap(JenisDokumen.RETUR_JUAL, "RJ-1", "$d 10:00:00", "KASIR1", "Budi", nonTunaiMasuk = 1000.0),
            DokumenRekap(JenisDokumen.RETUR_BELI, "RB-1", "$d 11:00:00", "KASIR1", "Sup", nonTunaiMasuk = 400.0),
        )).rekap
        // The sales return lowers the non-cash total and the purchase return raises it: −1000 +
        // 400 = −600.
        assertEquals(-600.0, rekap.totalNonCash)
    }
}
