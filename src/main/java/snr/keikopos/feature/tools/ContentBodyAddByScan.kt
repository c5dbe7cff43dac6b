/*
 * Looks up a scanned item code and, if the item exists, adds it to the label print queue and
 * reloads the displayed queue list. The outcome is reported in a snackbar. Its toast level is set
 * before the snackbar is shown, so the level matches the message.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.LabelQueueRepository

internal suspend fun contentBodyAddByScan(kode: String, snackbar: SnackbarHostState, screen: LabelHargaPrintScreen, repo: LabelQueueRepository, level: MutableState<ToastLevel>, antrian: SnapshotStateList<LabelQueueEntity>) {
    try {
        val barangRepo = RepositoryHelper.barangRepository
        // Only the lookup uses the trimmed code. The not-found message below shows the code
        // exactly as it was passed in.
        val barang = barangRepo.getBarangByKode(kode.trim())
        if (barang != null) {
            screen.tambahKeAntrian(repo, barang.kode, barang.nama, barang.harga)
            LabelHargaPrintScreen.contentBodyMuatUlang(repo, antrian)
            LabelHargaPrintScreen.contentBodySetLevel(level, ToastLevel.Success)
            // If the item has no name, the message uses its code instead.
            snackbar.showSnackbar("${barang.nama ?: barang.kode} ditambahkan ke antrian")
        } else {
            LabelHargaPrintScreen.contentBodySetLevel(level, ToastLevel.Warning)
            snackbar.showSnackbar("Barang dengan kode '$kode' tidak ditemukan")
        }
    } catch (e: Exception) {
        // Errors from the lookup, the queueing or the reload all end up here and are shown as a
        // Danger snackbar rather than thrown to the caller.
        println("LabelHargaPrintScreen: scan error: ${e.message}")
        LabelHargaPrintScreen.contentBodySetLevel(level, ToastLevel.Danger)
        snackbar.showSnackbar("Gagal membaca barang: ${e.message}")
    }
}
