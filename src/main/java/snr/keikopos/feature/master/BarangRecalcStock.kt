/*
 * Recalculates one item's stock from the source tables and reports the result in a snackbar. A
 * master sync is triggered only when the stock was actually recalculated.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.recalculateStockForBarang
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel
import snr.keikopos.services.BackgroundSyncManager

suspend fun recalcStockBarang(
    snackbarHostState: SnackbarHostState,
    barang: MutableState<BarangModel>
) {
    val kode = barang.value.kode
    // An unsaved item has a blank code, so the method shows a hint and skips the database call.
    if (kode.isBlank()) {
        snackbarHostState.showSnackbar("Simpan barang dulu — stok baru terbentuk setelah disimpan")
        return
    }
    val result = recalculateStockForBarang(kode, DatabaseHelper.getDatabase())
    // Any action other than the two known values is reported as a failure using result.message.
    // Missing old or new stock values are shown as 0.
    val pesan = when (result.action) {
        "RECALCULATED" -> "Stok $kode dihitung ulang dari tabel sumber: total ${formatThousandSeparator(result.oldStok ?: 0.0)} → ${formatThousandSeparator(result.newStok ?: 0.0)} (versi naik, ikut sync)"
        "NO_ACTION"    -> "Stok $kode sudah sesuai agregasi dari tabel sumber — tidak ada perubahan"
        else           -> "Hitung ulang stok $kode gagal: ${result.message}"
    }
    // showSnackbar suspends until the snackbar is dismissed, so the sync below starts only after
    // that.
    snackbarHostState.showSnackbar(pesan)
    // Stok berubah (naik versi) → picu sinkronisasi master.
    if (result.action == "RECALCULATED") BackgroundSyncManager.triggerMasterSync()
}
