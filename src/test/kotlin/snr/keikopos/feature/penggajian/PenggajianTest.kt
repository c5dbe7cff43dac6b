/*
 * Tests payroll: cash advances (kas bon), salary runs and salary payments. Each test starts from
 * siapkan, which makes a fresh tenant with an Admin cashier, two employees and a 500,000 advance
 * for Ani. The view models update state asynchronously, so tests drive them directly and poll with
 * tungguVm; some steps go through the Compose screens or the Transaksi menu instead. The checks
 * cover several rules. Payments lower the remaining salary, and a cash-advance cut may not exceed
 * what is still owed. A payment not yet tied to a salary line is applied to the oldest period
 * first. Cuts repay the oldest advance first.
 */
package snr.keikopos.feature.penggajian

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import snr.keikopos.BagianTransaksi
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.db.entities.GajiDetailEntity
import snr.keikopos.db.entities.GajiHeadEntity
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.penggajian.GajiScreen
import snr.keikopos.feature.transaksi.penggajian.GajiViewModel
import snr.keikopos.feature.transaksi.penggajian.KasBonViewModel
import snr.keikopos.feature.transaksi.penggajian.PembayaranGajiViewModel
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class PenggajianTest {

    /**
     * Screens opened from the menus stay in the shared DocTabs object, so they are cleared after
     * every test.
     */
    @AfterTest
    fun tutupTab() = DocTabs.reset()

    /** Kasir Admin, karyawan ANI (gaji 3.000.000) dan BUDI (2.000.000), kas bon ANI 500.000. */
    private fun siapkan() {
        tenantBaru()
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().apply { level = "Admin"; runBlocking { muatUlangSesiDariDb() } }
        runBlocking {
            val repo = RepositoryHelper.penggajianRepository
            repo.simpanKaryawan(KaryawanEntity("K01", "Ani", gajiPokok = 3_000_000.0))
            repo.simpanKaryawan(KaryawanEntity("K02", "Budi", gajiPokok = 2_000_000.0))
        }
        val bon = KasBonViewModel()
        bon.load()
        // The form opens only after load has delivered both employees, so that K01 refers to a
        // loaded employee.
        tungguVm { bon.state.karyawan.size == 2 }
        bon.bukaForm()
        bon.ubah("karyawanId", "K01")
        bon.ubah("jumlah", "500000")
        bon.save()
        // A non-null toast is taken as the sign that the advance has been saved.
        tungguVm { bon.state.toast != null }
    }

    /**
     * Polls the condition every 20 ms until it holds, for up to ms milliseconds (30 s by default).
     * The condition is checked before the deadline, so a condition already true passes. Otherwise
     * check throws IllegalStateException("waktu habis"). Unlike Compose's waitUntil, it needs no
     * UI test scope, so the plain tests below can use it too.
     */
    private fun tungguVm(ms: Long = 30_000, syarat: () -> Boolean) {
        val batas = System.currentTimeMillis() + ms
        while (!syarat()) {
            check(System.currentTimeMillis() < batas) { "waktu habis" }
            Thread.sleep(20)
        }
    }

    @Test
    fun anEmployeeIsPickedFromItsCardIntoTheSalaryRun() = runComposeUiTest {
        siapkan()
        val vm = GajiViewModel()
        // The same view model is given to the screen, so the test can read the state the screen
        // changes.
        setContent { GajiScreen(onBack = {}, viewModel = vm) }
        tungguVm { vm.state.daftarKaryawan.size == 2 }
        onNodeWithText("Tambah karyawan").performClick()
        tunggu("Pilih karyawan")
        // Employee cards are labelled "code • name". Picking K01 must add exactly one salary line.
        onNodeWithText("K01 • Ani").performClick()
        tungguVm { vm.state.baris.map { it.karyawanId } == listOf("K01") }
    }

    @Test
    fun aSalaryRunIsSavedFromTheKaryawanMenuAndPaidWithTheCashAdvanceCut() = runComposeUiTest {
        siapkan()
        setContent {
            Column {
                BagianTransaksi()
                // Only the active tab's content is shown under the Transaksi menu, so the Karyawan
                // click appears as its tab.
                DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }?.let { tab -> tab.content(tab.key) }
            }
        }
        tunggu("Karyawan")
        onAllNodesWithText("Karyawan").onFirst().performClick()
        tunggu("Daftar Gaji")
        tunggu("Semua karyawan")

        // Daftar gaji periode ini untuk semua karyawan aktif.
        val gaji = GajiViewModel()
        gaji.load()
        // Sesudah karyawan, periode bawaan dimuat (baris dikosongkan): tunggu view model selesai.
        tungguVm { gaji.state.daftarKaryawan.size == 2 && gaji.scope.coroutineContext.job.children.none() }
        // Both employees are added and saved as one salary run. The noTrx being set marks that the
        // save is done.
        gaji.tambahSemuaKaryawan()
        gaji.save()
        tungguVm { gaji.state.noTrxTersimpan != null }

        val repo = RepositoryHelper.penggajianRepository
        val head = runBlocking { repo.gajiList().single() }
        // Neto total is Ani's 3,000,000 plus Budi's 2,000,000, which gives 5,000,000.
        assertEquals(5_000_000.0, head.totalNeto)

        // Ani: neto 3.000.000 dibayar penuh, 500.000 di antaranya memotong kas bon.
        val bayar = PembayaranGajiViewModel()
        bayar.load()
        // The pay form opens only after both outstanding lines are shown and Ani's advance shows
        // 500,000 outstanding.
        tungguVm { bayar.state.daftarSisa.size == 2 && bayar.state.sisaKasBon["K01"] == 500_000.0 }
        bayar.bukaForm(bayar.state.daftarSisa.first { it.karyawanId == "K01" })
        bayar.ubah("potongBon", "500000")
        bayar.save()
        // Ani is fully paid, so she leaves the outstanding list and only Budi remains.
        tungguVm { bayar.state.toast != null && bayar.state.daftarSisa.size == 1 }
        assertEquals("K02", bayar.state.daftarSisa.single().karyawanId)
        // Ani's advance: 500,000 owed minus the 500,000 cut leaves 0.
        assertEquals(0.0, bayar.state.sisaKasBon["K01"])
        val detailAni = runBlocking { repo.gajiDetail(head.noTrx).first { it.karyawanId == "K01" } }
        assertEquals(3_000_000.0, detailAni.dibayar)
        // Exactly one payment row has been written so far.
        assertEquals(1, runBlocking { DatabaseHelper.database.gajiDao().selectBayar().size })

        // Budi dibayar sebagian: sisa yang tampil adalah neto dikurangi yang sudah dibayar.
        bayar.bukaForm(bayar.state.daftarSisa.single())
        bayar.ubah("jumlah", "500000")
        bayar.save()
        tungguVm { bayar.state.daftarSisa.singleOrNull()?.dibayar == 500_000.0 }
        // Budi's outstanding salary is 2,000,000 − 500,000 = 1,500,000.
        assertEquals(1_500_000.0, bayar.state.daftarSisa.single().sisa)
    }

    @Test
    fun theRecapsRemainingAmountFallsAfterAPaymentAndAResaveKeepsIt() = runComposeUiTest {
        siapkan()
        val vm = GajiViewModel()
        setContent { GajiScreen(onBack = {}, viewModel = vm) }
        tungguVm { vm.state.daftarKaryawan.size == 2 && vm.scope.coroutineContext.job.children.none() }
        onNodeWithText("Semua karyawan").performClick()
        onNodeWithText("Simpan").performClick()
        // Nothing has been paid yet, so the recap shows the whole 3,000,000 + 2,000,000.
        tunggu("Sisa belum dibayar: Rp 5.000.000")
        val bayar = PembayaranGajiViewModel()
        bayar.load()
        tungguVm { bayar.state.daftarSisa.size == 2 }
        bayar.bukaForm(bayar.state.daftarSisa.first { it.karyawanId == "K02" })
        bayar.ubah("jumlah", "500000")
        bayar.save()
        tungguVm { bayar.state.daftarSisa.firstOrNull { it.karyawanId == "K02" }?.dibayar == 500_000.0 }
        // The payment went through a separate view model, so the screen is reloaded before the
        // recap shows 5,000,000 − 500,000.
        onNodeWithText("Muat").performClick()
        tunggu("Sisa belum dibayar: Rp 4.500.000")
        // Simpan ulang daftar gaji tidak menghapus yang sudah dibayar.
        val repo = RepositoryHelper.penggajianRepository
        // The row version is taken before the resave, so the test can tell when the resave has
        // landed.
        val versi = runBlocking { repo.gajiByPeriode(vm.state.periode) }!!.rowVersion
        onNodeWithText("Simpan").performClick()
        tungguVm { runBlocking { repo.gajiByPeriode(vm.state.periode) }!!.rowVersion > versi }
        assertEquals(500_000.0, runBlocking { repo.gajiByPeriode(vm.state.periode) }!!.totalDibayar)
        // Daftar dihapus lalu dibuat lagi: pembayaran Budi tetap dihitung, sama seperti di Pelunasan Gaji.
        onNodeWithText("Hapus").performClick()
        // After the delete, the view model no longer holds a saved transaction number.
        tungguVm { vm.state.noTrxTersimpan == null }
        onNodeWithText("Semua karyawan").performClick()
        onNodeWithText("Simpan").performClick()
        tunggu("Sisa belum dibayar: Rp 4.500.000")
        bayar.load()
        // Polls until Budi's outstanding line points at the newly created run, not the deleted
        // one.
        tungguVm { bayar.state.daftarSisa.firstOrNull { it.karyawanId == "K02" }?.noTrx == vm.state.noTrxTersimpan }
        // Budi's 500,000 payment still counts against the new run: 2,000,000 − 500,000 leaves
        // 1,500,000.
        assertEquals(1_500_000.0, bayar.state.daftarSisa.single { it.karyawanId == "K02" }.sisa)
        // Gaji Budi diturunkan di bawah yang sudah dibayar lalu disimpan lagi: rekap sama dengan Pelunasan Gaji.
        vm.ubahBaris("K02", "gajiPokok", "400000")
        onNodeWithText("Simpan").performClick()
        // Only Ani's 3,000,000 remains. Budi's overpayment (400,000 − 500,000) does not lower the
        // recap below Ani's amount.
        tunggu("Sisa belum dibayar: Rp 3.000.000")
        bayar.load()
        // Budi is covered, so he drops out of the outstanding list, and the list matches the
        // recap's 3,000,000.
        tungguVm { bayar.state.daftarSisa.none { it.karyawanId == "K02" } }
        assertEquals(3_000_000.0, bayar.state.daftarSisa.sumOf { it.sisa })
    }

    @Test
    fun aCashAdvanceCutAboveWhatTheEmployeeStillOwesIsRefused() {
        siapkan()
        val bayar = PembayaranGajiViewModel()
        bayar.load()
        tungguVm { !bayar.state.isLoading }
        // The outstanding line for K01 is built by hand rather than taken from the loaded list.
        bayar.bukaForm(
            snr.keikopos.feature.transaksi.penggajian.SisaGajiKaryawan("K01", "Ani", "2026-11", "GJ-1", 3_000_000.0, 0.0, 3_000_000.0),
        )
        // 600,000 is more than Ani's 500,000 advance.
        bayar.ubah("potongBon", "600000")
        bayar.save()
        // The error is checked right after save, so the refusal must be set without waiting for
        // any asynchronous work.
        assertTrue(bayar.state.error!!.contains("hanya tersisa"), bayar.state.error)
        // A refused payment writes no payment row.
        assertTrue(runBlocking { RepositoryHelper.penggajianRepository.gajiBayarList() }.isEmpty())
    }

    @Test
    fun aPaymentNotYetOnASalaryLineIsCountedOnceOldestPeriodFirst() {
        siapkan()
        runBlocking {
            val repo = RepositoryHelper.penggajianRepository
            // Budi has two runs, 2026-10 and 2026-11, each with a neto of 2,000,000.
            for (p in listOf("2026-10", "2026-11")) repo.simpanGaji(GajiHeadEntity("GJ-$p", periode = p),
                listOf(GajiDetailEntity("GJ-$p-1", "GJ-$p", karyawanId = "K02", namaKaryawan = "Budi", neto = 2_000_000.0)))
            // This payment of 2,000,000 is recorded for Budi and is not tied to a salary line.
            repo.simpanGajiBayar(GajiBayarEntity("GB-1", "GB-1", karyawanId = "K02", jumlah = 2_000_000.0))
        }
        val bayar = PembayaranGajiViewModel()
        bayar.load()
        tungguVm { !bayar.state.isLoading && bayar.state.daftarSisa.isNotEmpty() }
        // The payment covers the older period 2026-10 in full and is counted only once. Only
        // 2026-11 remains, at its full 2,000,000.
        assertEquals(listOf("2026-11" to 2_000_000.0), bayar.state.daftarSisa.map { it.periode to it.sisa })
    }

    @Test
    fun cutsFromSalaryRepayTheOldestCashAdvanceFirst() {
        siapkan()
        runBlocking {
            val repo = RepositoryHelper.penggajianRepository
            // Budi has two advances by date: 100,000 on the 5th and 50,000 on the 20th.
            repo.simpanKasBon(KasBonKaryawanEntity("KB-1", tanggal = "2026-01-05", karyawanId = "K02", jumlah = 100_000.0))
            repo.simpanKasBon(KasBonKaryawanEntity("KB-2", tanggal = "2026-01-20", karyawanId = "K02", jumlah = 50_000.0))
            // 120,000 of this salary payment is a cut against advances.
            repo.simpanGajiBayar(GajiBayarEntity("GB-1", "GB-1", karyawanId = "K02", jumlah = 1_000_000.0, potongBon = 120_000.0))
        }
        val bon = KasBonViewModel()
        bon.load()
        // There are three advances: Ani's from siapkan plus Budi's two.
        tungguVm { bon.state.daftar.size == 3 }
        // The 120,000 cut clears KB-1's 100,000, and the remaining 20,000 lowers KB-2 from 50,000
        // to 30,000.
        assertEquals(mapOf("KB-1" to 0.0, "KB-2" to 30_000.0), bon.state.daftar.filter { it.entity.karyawanId == "K02" }.associate { it.entity.noTrx to it.sisa })
    }
}
