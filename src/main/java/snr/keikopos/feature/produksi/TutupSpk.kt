package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.db.entities.ProductionOrderEntity

suspend fun runTutupSpk(
    tSpk: ProductionOrderEntity,
    sessionManager: SessionManager,
    feeKirim: Double,
    feeAdmin: Double,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    showTutupDialog: MutableState<Boolean>,
    tutupItem: MutableState<ProductionOrderEntity?>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        val db = DatabaseHelper.database
        val nowMs = Clock.System.now().toEpochMilliseconds()

        // Re-reads the order by its number so fee and HPP are computed from the stored row; the
        // passed entity is used only when no stored row exists.
        val spkNow = db.productionOrderDao().selectByNoSpk(tSpk.noSpk) ?: tSpk
        val sisa = hitungSisaTutupSpk(spkNow)
        val lokasi = spkNow.lokasi ?: sessionManager.lokasi
        val fee = hitungFeeTitipDariTotal(
            sisa.hasilKomersialTotal, sisa.nilaiSerahTotal, feeKirim, feeAdmin
        )

        // ── Finalisasi fee: selisih fee final terhadap fee yang sudah terbukukan di SPK ──
        // (jumlah fee tahap hasil produksi, atau fee final dari Tutup SPK sebelumnya)
        val feeTerbukukan = spkNow.feeRekanan
        // Only the difference is booked, so running this again after fee was already finalized
        // posts zero instead of doubling the fee; a negative delta lowers cost.
        val deltaFee = fee.feeRekanan - feeTerbukukan
        val totalDp = db.productionPaymentDao().selectByNoSpk(spkNow.noSpk)
            .filter { it.jenis == "DP" && it.isDeleted == 0 }
            .sumOf { it.jumlah }
        // Accounts are seeded before any journal is written so the journal helpers can resolve
        // connected accounts.
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        ProductionJournalHelper.createTitipFinalFeeJournal(
            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            spkNow.noSpk, nowMs, deltaFee, totalDp, sessionManager.userId ?: ""
        )
        // Selisih fee ikut dibebankan ke HPP stok produk hasil terakhir
        val kodeProdukTutup = db.productionResultDao().selectByNoSpk(spkNow.noSpk)
            .lastOrNull()?.kodeProduk ?: spkNow.kodeProduk
        // The same delta is added to the stock cost of the product from the last result row,
        // falling back to the order's product code, so stock HPP matches the journal.
        ProductionJournalHelper.adjustStockCost(
            db.stockDao(), kodeProdukTutup, lokasi, deltaFee
        )

        // ── Bukukan sisa HPP kain ──
        ProductionJournalHelper.createTitipCloseJournal(
            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            spkNow.noSpk, nowMs, sisa.sisaHppKain, 0.0, sessionManager.userId ?: ""
        )
        // The leftover fabric HPP goes to the same product and location as the fee delta.
        ProductionJournalHelper.adjustStockCost(
            db.stockDao(), kodeProdukTutup, lokasi, sisa.sisaHppKain
        )

        // ── Penyelesaian jaminan: sisa utang rekanan = fee − jasa dibayar − klaim (min. 0) ──
        val jaminanTotal = db.productionJaminanDao().selectByNoSpk(spkNow.noSpk)
            .filter { it.isDeleted == 0 }.sumOf { it.jumlah }
        // Clamped at zero: if services paid plus claims exceed the fee, nothing is owed and the
        // guarantee is not drawn on.
        val sisaUtang = (fee.feeRekanan - spkNow.jasaDibayar - spkNow.klaimRekanan).coerceAtLeast(0.0)
        val setelan = penyelesaianJaminan(jaminanTotal, sisaUtang, 0.0)
        // Akun pengembalian jaminan = akun dengan fungsi BANK
        val akunKembali = db.connectedAccountDao().selectByFunctionCode("BANK")?.kodeAkun ?: ""
        ProductionJournalHelper.createJaminanPenyelesaianJournal(
            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            spkNow.noSpk, nowMs, setelan.dipakai, setelan.dikembalikan,
            akunKembali, sessionManager.userId ?: ""
        )

        // ── Simpan SPK: hpp baru = hpp_bahan + sisa HPP kain ──
        spkRepo.save(
            spkNow.copy(
                hppBahan = spkNow.hppBahan + sisa.sisaHppKain,
                feeRekanan = fee.feeRekanan,
                feeJasa = fee.feeJasa,
                feeKirim = fee.feeKirim,
                feeAdmin = fee.feeAdmin
            )
        )

        // The dialog closes and data reloads only after every journal and the save succeed; any
        // exception skips this and shows the error instead.
        showTutupDialog.value = false
        tutupItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success
        // A positive amount still billed means the order must be paid and closed again; otherwise
        // it is settled.
        val pesan = if (setelan.ditagih > 0) {
            "Fee difinalisasi: ${formatCurrency(fee.feeRekanan)} — sisa ${formatCurrency(setelan.ditagih)} " +
                "bayarkan lewat \"Bayar Rekanan\", lalu Tutup SPK lagi"
        } else {
            "Fee difinalisasi: ${formatCurrency(fee.feeRekanan)} — lunas, lanjutkan Tutup SPK"
        }
        snackbarHostState.showSnackbar(pesan)
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
