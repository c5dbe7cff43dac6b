package snr.keikopos.feature.transaksi.stock_opname

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.services.BackgroundSyncManager

/** Minta otorisasi: user aktif yang levelnya berhak "Editing" bisa dipilih di dialog. */
internal suspend fun showAuthPrompt(vm: StockOpnameViewModel) {
    val db = DatabaseHelper.database
    val berhak = db.userDao().getActiveUsers().filter { u -> db.hakAksesDao().getByLevel(u.level)?.hasPermission("Editing") == true }
    vm.state = vm.state.copy(authState = AuthState(isAuthVisible = true, authUsers = berhak))
}

/** Catat batch baru (stok 0) bila belum ada, muat ulang batch barangnya lalu pilih batch itu. */
internal suspend fun addBatchToStock(newBatch: BatchStockEntity, vm: StockOpnameViewModel, noBatch: String) {
    try {
        val dao = DatabaseHelper.database.batchStockDao()
        if (dao.selectByKodeBatchLokasi(newBatch.kodeBarang, noBatch, newBatch.lokasi) == null) {
            dao.upsert(newBatch.copy(rowVersion = System.currentTimeMillis()))
        }
        vm.muatBatchBarang(newBatch.kodeBarang)
        val batch = vm.state.availableBatches.firstOrNull { it.noBatch == noBatch && it.lokasi == newBatch.lokasi } ?: newBatch
        vm.state = vm.state.copy(showAddBatchDialog = false)
        vm.onBatchSelected(batch)
    } catch (e: Exception) {
        vm.state = vm.state.copy(toastMessage = "Gagal menambah batch: ${e.message}", toastLevel = ToastLevel.Danger)
    }
}

/** Opname tersimpan ikut antrean kirim; sinkronisasi program diminta jalan sekarang. */
@Suppress("UNUSED_PARAMETER")
internal fun syncStockOpnameToServer(trx: StockOpnameModel) {
    BackgroundSyncManager.triggerImmediateSync()
}

/** Muat ulang batch barang di form (stok batch berubah oleh opname). */
internal fun refreshBarangStock(vm: StockOpnameViewModel) {
    vm.state.opname.kodeBarang?.takeIf { it.isNotBlank() && vm.state.availableBatches.isNotEmpty() }?.let { vm.loadBatchesForBarang(it) }
}

/** Hapus opname [item]: stok kembali seperti sebelum opname. */
internal suspend fun deleteStockOpnameHistory(vm: StockOpnameViewModel, item: StockOpnameModel) =
    ubahRiwayat(vm, "Opname ${item.noTrx} dihapus", "Gagal hapus") { vm.stockOpnameRepository.deleteTransaction(item.id) }

/** Pulihkan opname [item]: penyesuaiannya diterapkan lagi. */
internal suspend fun undeleteStockOpnameHistory(vm: StockOpnameViewModel, item: StockOpnameModel) =
    ubahRiwayat(vm, "Opname ${item.noTrx} dipulihkan", "Gagal pulihkan") { vm.stockOpnameRepository.undeleteTransaction(item.id) }

private suspend fun ubahRiwayat(vm: StockOpnameViewModel, berhasil: String, gagal: String, aksi: suspend () -> Unit) {
    try {
        aksi()
        vm.state = vm.state.copy(isSaving = false, toastMessage = berhasil, toastLevel = ToastLevel.Success)
        vm.loadHistory()
    } catch (e: Exception) {
        vm.state = vm.state.copy(isSaving = false, toastMessage = "$gagal: ${e.message}", toastLevel = ToastLevel.Danger)
    }
}
