/*
 * Checks three on-screen reports: PPN Keluaran, PPN Masukan and Diskon Override. Each test logs
 * into a PKP tenant, seeds its data through the shared helpers and opens the report card with the
 * scrolling bukaLaporan. It then waits for the report's summary line and rows rather than reading
 * an exported file. bersihkan resets tabs and navigation and removes the resto PPN setting after
 * each test.
 */
package snr.keikopos.feature.laporan

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.DiskonOverrideEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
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

/** Laporan Pajak (PPN keluaran/masukan) dan Diskon Override bagian Laporan, dari data program. */
@OptIn(ExperimentalTestApi::class)
class PpnDiskonOverrideTest {

    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
        // Removes the restaurant PPN rate that jualRestoPpn stores, so it does not carry into
        // later tests.
        AppSettingService().removeItem("resto_ppn_persen")
    }

    @Test
    fun aRestaurantSaleWithPpnShowsInPpnKeluaranWithItsBaseAndTaxButNotInAnotherPeriod() = runDesktopComposeUiTest(1280, 800) {
        masukPkp()
        // Setelan pajak resto: PPN 11% atas subtotal + service (pajak daerah 10%, service 5%).
        jualRestoPpn()

        bukaLaporan("PPN Keluaran")
        // DPP 100.000 + service 5.000; PPN 11% = 11.550.
        tunggu("1 transaksi · DPP Rp 105.000 · PPN Rp 11.550")
        tunggu("FB-")
        tunggu("11%")

        // Moving the period to January 2020 drops today's sale: the empty-state text appears and
        // the summary falls to zeros.
        kolom("Dari").performTextReplacement("2020-01-01")
        kolom("Sampai").performTextReplacement("2020-01-31")
        tunggu("Tidak ada transaksi ber-PPN pada periode ini")
        tunggu("0 transaksi · DPP Rp 0 · PPN Rp 0")
    }

    @Test
    fun aPurchaseWithPpnShowsInPpnMasukanWithItsBaseAndTax() {
        masukPkp()
        runBlocking {
            // The purchase is saved before the window opens, so the report finds it on first load.
            simpanBeliKopi()
        }
        runDesktopComposeUiTest(1280, 800) {
            bukaLaporan("PPN Masukan")
            // 2 × 1.000 di luar PPN, PPN 11% = 220.
            tunggu("1 transaksi · DPP Rp 2.000 · PPN Rp 220")
        }
    }

    @Test
    fun aDiscountOverrideOfThePeriodIsListedWithItsReasonAndDifference() = runDesktopComposeUiTest(1280, 800) {
        masukPkp()
        runBlocking {
            // The override is dated today, so it falls in the report's default period. Its nota
            // PJ-9 is not saved as a sale here, yet the report still lists the override by that
            // nota number.
            DatabaseHelper.database.diskonOverrideDao().upsert(
                DiskonOverrideEntity("DO-1", "PJ-9", "KOPI", "Kopi Bubuk", "Harga langganan", 500.0, "${LocalDate.now()} 10:00:00"),
            )
        }
        bukaLaporan("Diskon Override")
        tunggu("Harga langganan")
        tunggu("1 override · selisih Rp 500")
        tunggu("PJ-9")
    }
}
