package snr.keikopos.feature.transaksi.pembelian

import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.siapkanUnitUntukDisimpan
import snr.keikopos.db.dao.tandaiUnitBatal
import snr.keikopos.feature.transaksi.batch.BatchStockSync
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Langkah lanjutan setelah kode transaksi pembelian valid.
 *
 * Urutan: tambah stok varian lewat DAO (stok lokasi sudah dinaikkan nota di lokasi barisnya),
 * buat/perbarui BarangUnit dari cartUnits, lalu batch stok sync. Kegagalan di langkah stok
 * awal melewati sisa langkah; kegagalan pembuatan unit hanya dicatat.
 */
internal suspend fun CoroutineScope.simpanSetelahKodeValidBody(
    payload: PembelianPayload,
    viewModel: PembelianViewModel,
    trxId: String
) {
    try {
        val varianDao: BarangVarianDao = DatabaseHelper.database.barangVarianDao()
        val varianItems = payload.details.filter { it.varianId != null }
        for (item in varianItems) {
            // The filter above guarantees varianId is non-null here.
            val varianId = item.varianId!!
            val local = varianDao.selectById(varianId)
            if (local != null) {
                // A null qty adds 0.0, so the stock is rewritten unchanged with a fresh timestamp.
                // Variants with no local row are skipped silently.
                val newStok = local.stok + (item.qty ?: 0.0)
                varianDao.updateStok(
                    id = local.id,
                    newStok = newStok,
                    now = Clock.System.now().toEpochMilliseconds()
                )
            }
        }

        // =======================================================================
        // Create BarangUnit entries for each scanned item in cartUnits
        // Called AFTER stok update.
        // Wrapped in try-catch: failure here is logged and does NOT stop the
        // batch stok sync below.
        // =======================================================================
        try {
            val unitDao = DatabaseHelper.database.barangUnitDao()
            // The same timestamp is used for cancelling the old units and for everything prepared
            // in this pass.
            val now = System.currentTimeMillis()
            val existingNoTrx = viewModel.state.beliHead.noTrx

            // Edit nota: unit TERSEDIA lama dari nota ini ditandai BATAL sebelum
            // unit keranjang di-upsert ulang di bawah. Unit berstatus lain
            // tidak disentuh.
            existingNoTrx?.let { noTrx ->
                try {
                    // Only units still TERSEDIA are cancelled; cancelling marks them BATAL through
                    // upsert rather than deleting them. A failure here is swallowed so the cart
                    // units below are still written.
                    unitDao.selectByNoTrxBeli(noTrx)
                        .filter { it.status == "TERSEDIA" }
                        .forEach { unitDao.upsert(it.tandaiUnitBatal(nowMs = now)) }
                } catch (_: Exception) {
                    /* pembersihan unit lama nonfatal */
                }
            }

            var unitDilewati = 0
            // A blank DO number becomes null, so the unit keeps its existing noDo instead of being
            // overwritten with an empty string.
            val noDoFinal = viewModel.state.inputNoDo.takeIf { it.isNotBlank() }
            val supplierKodeFinal: String? = viewModel.state.beliHead.supplier
            val supplierNamaFinal: String? = viewModel.state.beliHead.namaSupplier
            viewModel.state.cartUnits.forEach { (_, units) ->
                units.forEach { unit ->
                    // Null = barcode ini sudah dipakai unit aktif — unit
                    // dilewati dan dihitung untuk log di bawah.
                    val prepared = unitDao.siapkanUnitUntukDisimpan(unit)
                    // Skipped units are only counted, and the remaining units are still saved.
                    if (prepared == null) {
                        unitDilewati++
                        return@forEach
                    }
                    unitDao.upsert(
                        // trxId kosong → pertahankan noTrxBeli lama; data header
                        // null → pertahankan nilai yang sudah ada di unit.
                        prepared.copy(
                            noTrxBeli = trxId.ifBlank { prepared.noTrxBeli },
                            noDo = noDoFinal ?: prepared.noDo,
                            supplierKode = supplierKodeFinal ?: prepared.supplierKode,
                            namaSupplier = supplierNamaFinal ?: prepared.namaSupplier,
                        )
                    )
                }
            }
            if (unitDilewati > 0) {
                println("[saveTransaction] $unitDilewati unit dilewati: barcode sudah dipakai unit aktif")
            }
        } catch (e: Exception) {
            // Any failure in unit creation ends up here, and the batch sync below still runs. A
            // failure in the variant step above skips all remaining steps, batch
            // included.
            println("[saveTransaction] BarangUnit creation failed: ${e.message}")
            // Catat juga ke log error aplikasi, bukan cuma console.
            AppErrorLog.lapor("UI", "saveTransaction", "[saveTransaction] BarangUnit creation failed: ${e.message}", e::class.simpleName)
        }

        // =================================================================
        // Batch stok sync untuk item yang punya noBatch.
        // =================================================================
        for (item in payload.details) {
            // Items without a noBatch or a kodeBarang never reach BatchStockSync. When the item
            // has no lokasi, the session lokasi is used, and "TK" is the fallback when that is
            // blank too.
            if (!item.noBatch.isNullOrBlank() && item.kodeBarang != null) {
                BatchStockSync.onPembelian(
                    kodeBarang = item.kodeBarang!!,
                    noBatch = item.noBatch,
                    tglExpired = item.tglExpired,
                    lokasi = item.lokasi ?: viewModel.sessionManager.lokasi.ifBlank { "TK" },
                    qty = item.qty ?: 0.0,
                    hpp = item.hpp ?: 0.0
                )
            }
        }
    } catch (e: Exception) {
        /* kegagalan dicatat; sisa langkah dilewati */
        println("[saveTransaction] Stok update failed: ${e.message}")
        AppErrorLog.lapor("UI", "saveTransaction", "[saveTransaction] Stok update failed: ${e.message}", e::class.simpleName)
    }
}
