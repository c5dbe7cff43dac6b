/*
 * Checks the Paket Pajak tax bundle of the Reports section. A PKP tenant receives one restaurant
 * sale and one purchase, both carrying 11% PPN, before the window opens. The UI then switches off
 * the Neraca attachment and exports to Excel, and the workbook's sheet names and totals are read
 * back with Apache POI. A second test checks how masaPajak classifies a date range as an annual,
 * monthly or other period. bersihkan resets tabs and navigation and removes the resto PPN setting
 * after each test.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performScrollTo
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.laporan.pajak.MasaPajak
import snr.keikopos.feature.laporan.pajak.masaPajak
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.resto.CartItem
import snr.keikopos.feature.transaksi.resto.RestoOrderAction
import snr.keikopos.feature.transaksi.resto.RestoTaxConfig
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Paket Pajak bagian Laporan (grup Pajak): workbook ringkasan + lampiran dari data program. */
@OptIn(ExperimentalTestApi::class)
class PaketPajakTest {

    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
        // Removes the stored resto_ppn_persen setting so a later test does not start with this
        // test's restaurant PPN rate.
        AppSettingService().removeItem("resto_ppn_persen")
    }

    /** Admin masuk ke tenant baru milik usaha PKP (PPN 11%), lalu satu penjualan resto dan satu pembelian ber-PPN hari ini. */
    private fun pkpDenganJualBeli() {
        // The login comes first so the sale and the purchase land in the new PKP tenant.
        masukPkp()
        jualRestoPpn()
        runBlocking {
            // simpanBeliKopi is a suspend function, so it runs here inside runBlocking.
            simpanBeliKopi()
        }
    }

    /** Nilai kolom [kolom] baris pertama lembar ini yang kolom pertamanya [label]. */
    private fun Sheet.nilai(label: String, kolom: Int) =
        first { it.getCell(0)?.toString() == label }.getCell(kolom)

    @Test
    fun theTaxBundleWritesTheSummaryAndPpnSheetsOfThePeriodAndLeavesOutASwitchedOffAttachment() {
        // All data is saved before the window opens, so the bundle reads it on its first load.
        pkpDenganJualBeli()
        runDesktopComposeUiTest(1280, 800) {
            bukaLaporan("Paket Pajak")
            tunggu("Lampiran")
            // The switch is matched on both its text and being toggleable, so other nodes showing
            // "Neraca" are not picked.
            val neraca = onNode(hasText("Neraca") and isToggleable())
            // Scrolls the switch into view before clicking it. The assertion that follows confirms
            // it is now off.
            neraca.performScrollTo().performClick()
            neraca.assertIsOff()
            onAllNodesWithText("EXCEL").onFirst().performClick()
            var teks = ""
            // The bundle writes several sheets, so the wait is 60 s, twice the single-report
            // timeout.
            waitUntil(timeoutMillis = 60_000) {
                teks = onAllNodes(hasText("Laporan tersimpan:", substring = true)).fetchSemanticsNodes().firstOrNull()
                    ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
                teks.endsWith(".xlsx")
            }
            // The expected nine sheet names include no "Neraca", the attachment that was switched
            // off.
            XSSFWorkbook(File(teks.removePrefix("Laporan tersimpan: ").trim())).use { wb ->
                assertEquals(
                    listOf("Ringkasan", "Kewajiban Pajak", "PPN Keluaran", "PPN Masukan", "Rekap Penjualan", "Rekap Pembelian",
                        "PPh Final UMKM", "Setoran Pajak", "Laba Rugi"),
                    (0 until wb.numberOfSheets).map { wb.getSheetName(it) },
                )
                // Resto: DPP 100.000 + service 5.000, PPN 11% = 11.550; beli: DPP 2.000, PPN 220.
                val keluaran = wb.getSheet("PPN Keluaran").nilai("TOTAL", 5).numericCellValue
                // Column 5 of a PPN sheet's TOTAL row is the tax, and column 3 is the base.
                val masukan = wb.getSheet("PPN Masukan").nilai("TOTAL", 5).numericCellValue
                assertEquals(11_550.0 to 220.0, keluaran to masukan)
                assertEquals(105_000.0, wb.getSheet("PPN Keluaran").nilai("TOTAL", 3).numericCellValue)
                val ringkasan = wb.getSheet("Ringkasan")
                assertEquals("Toko PKP", ringkasan.nilai("Perusahaan", 1).stringCellValue)
                // The net PPN payable is output tax minus input tax: 11550 − 220 = 11330.
                assertEquals(11_330.0, ringkasan.nilai("PPN Kurang (Lebih) Bayar", 1).numericCellValue)
            }
        }
    }

    @Test
    fun aWholeCalendarYearIsTheAnnualPeriodAndACalendarMonthOrAnyOtherRangeIsNot() {
        // A range from 1 January to 31 December is annual even when the end carries a time of day.
        assertEquals(MasaPajak.TAHUNAN, masaPajak("2025-01-01", "2025-12-31 23:59:59"))
        // February 2024 runs to its leap day, the 29th, so it is a whole month.
        assertEquals(MasaPajak.BULANAN, masaPajak("2024-02-01", "2024-02-29"))
        assertEquals(MasaPajak.LAINNYA, masaPajak("2025-01-01", "2025-06-30"))
        // February 2025 ends on the 28th, so a range ending on the 27th is not a whole month.
        assertEquals(MasaPajak.LAINNYA, masaPajak("2025-02-01", "2025-02-27"))
    }
}
