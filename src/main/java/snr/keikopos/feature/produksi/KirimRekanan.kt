/*
 * Sends an order's materials to a partner. Each row with a positive length is shipped by unit or
 * deducted from bulk stock, and its quantity and handover price are saved on the material record.
 * The order is then saved with a note number and a note value, and a start journal is posted for
 * the value newly leaving stock. Finally the Compose state swaps the send dialog for the print
 * dialog, and any exception ends in a danger snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlin.time.Clock
import snr.keikopos.db.dao.ProductionUnitSync
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.db.entities.ProductionOrderEntity

internal suspend fun kirimRekanan(
    noNota: String,
    titipRows: List<TitipKirimRow>,
    kirimSpk: ProductionOrderEntity,
    tanggalKirim: String,
    rekananId: String,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHost: androidx.compose.material3.SnackbarHostState,
    rekananNama: String,
    setShowKirimDialog: MutableState<Boolean>,
    setCetakData: MutableState<ProductionOrderEntity>,
    setShowCetakDialog: MutableState<Boolean>,
    setKirimSpk: MutableState<ProductionOrderEntity?>,
    toastLevel: MutableState<snr.keikopos.global.ToastLevel>
) {
    try {
        val db = snr.keikopos.db.DatabaseHelper.getDatabase()
        val matDao = db.productionMaterialUseDao()
        // A blank note number is replaced by one generated from the send date.
        val finalNota = noNota.ifBlank { generateNoNotaTitip(tanggalKirim) }
        // Rows with zero or negative length are skipped everywhere below, although the final
        // snackbar counts every row passed in.
        val rowsValid = titipRows.filter { it.panjang > 0.0 }
        // Audit pengeluaran bahan — catat per SPK ringkasan, bukan per baris.
        AksiLog.catat(
            aksi = "kirim_rekanan",
            entity = "ProductionOrder",
            kunci = kirimSpk.noSpk,
            n = rowsValid.size,
            detail = "nota=$finalNota,yard=${rowsValid.sumOf { it.panjang }}",
        )
        var nilaiNotaCall = 0.0
        var nilaiKeluar = 0.0
        for (r in rowsValid) {
            val unitId = r.material.unitId
            // Roll ber-unit dikirim ke lokasi rekanan; qty hasil push dipakai bila ada.
            val effectiveQty = if (unitId != null) {
                // A blank partner name is passed to sendUnit as a null location.
                val locationName = rekananNama.ifBlank { null }
                // When sendUnit returns null, the row's own length is used as the quantity.
                ProductionUnitSync.sendUnit(unitId, locationName) ?: r.panjang
            } else r.panjang
            // Bahan curah (tanpa unit_id): potong stok hanya bila belum pernah dikirim.
            if (unitId == null && r.material.qtyDikirim <= 0.0) {
                ProductionUnitSync.deductStockForMaterial(
                    materialCode = r.material.kodeBahan,
                    qty = effectiveQty,
                    location = r.material.lokasi,
                )
            }
            // Every valid row adds to the call total, but only materials never sent before add to
            // nilaiKeluar. For example, a new row of 2 × 10 and a resent row of 3 × 5 give 35 and
            // 20.
            nilaiNotaCall += effectiveQty * r.hargaSerahValue
            if (r.material.qtyDikirim <= 0.0) nilaiKeluar += effectiveQty * r.hargaSerahValue
            // Snapshot harga serah saat diserahkan ke rekanan.
            matDao.upsert(
                r.material.copy(
                    qtyDikirim = effectiveQty,
                    hargaSerah = r.hargaSerahValue,
                    lastUpdate = Clock.System.now().toEpochMilliseconds(),
                    synced = 0
                )
            )
        }
        val allUse = matDao.selectByNoSpk(kirimSpk.noSpk)
        // The note value is recomputed from all material records of this order, so earlier sends
        // count too. The call total is used only when that sum is zero or less.
        val nilaiNota = allUse.sumOf { it.qtyDikirim * it.hargaSerah }.takeIf { it > 0.0 } ?: nilaiNotaCall
        val updatedSpk = kirimSpk.copy(
            tgl = tanggalKirim.ifBlank { null },
            noNota = finalNota,
            rekananId = rekananId.ifBlank { kirimSpk.rekananId },
            nilaiNota = nilaiNota
        )
        spkRepo.save(updatedSpk)
        // Bahan yang baru keluar dibukukan seperti Mulai SPK biasa (WIP / bahan baku); Tutup mengkredit WIP-nya.
        ProductionJournalHelper.seedAccounts(db.connectedAccountDao())
        // The journal amount is nilaiKeluar, so resent materials are not posted again.
        ProductionJournalHelper.createStartJournal(
            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(), kirimSpk.noSpk,
            Clock.System.now().toEpochMilliseconds(), nilaiKeluar, snr.keikopos.data.SessionManager.getInstance().userId ?: ""
        )
        setShowKirimDialog.value = false
        // The print dialog receives the saved copy, so it shows the final note number and value.
        setCetakData.value = updatedSpk
        setShowCetakDialog.value = true
        setKirimSpk.value = null
        loadData()
        toastLevel.value = snr.keikopos.global.ToastLevel.Success
        snackbarHost.showSnackbar("Roll dikirim ke rekanan (${titipRows.size} item) — nota $finalNota")
    } catch (e: Exception) {
        toastLevel.value = snr.keikopos.global.ToastLevel.Danger
        snackbarHost.showSnackbar("Error: ${e.message}")
    }
}
