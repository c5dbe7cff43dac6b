/*
 * Turns each missing mapping into a CoA account via buatAkunCoa, tallying created ones and
 * collecting per-item error text for a danger toast.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.global.ToastLevel

/**
 * Lanjutan [perbaikiPemetaan]: buat akun CoA untuk pemetaan yang hilang (atau hanya [ca]
 * bila diberikan), lalu jalankan ulang proses jurnal bila semuanya berhasil.
 */
internal suspend fun ProsesJurnalViewModel.perbaikiPemetaanLanjut(ca: ConnectedAccountEntity?) {
    val daftar = if (ca != null) listOf(ca) else state.pemetaanHilang
    if (daftar.isEmpty()) return
    state = state.copy(isProcessing = true, progressMessage = "Membuat akun CoA...")
    var dibuat = 0
    val gagal = mutableListOf<String>()
    for (item in daftar) {
        // Exceptions are caught per item so the remaining items are still tried; a false result is
        // neither counted nor listed as failed.
        try { if (buatAkunCoa(item)) dibuat++ } catch (e: Exception) {
            gagal += "${item.functionCode} (${item.kodeAkun}): ${e.message}"
        }
    }
    // Only this branch clears isProcessing; the success path leaves it true for processJournals.
    if (gagal.isNotEmpty()) {
        state = state.copy(isProcessing = false, progressMessage = "",
            toastMessage = "Sebagian akun gagal dibuat: ${gagal.joinToString("; ")}",
            toastLevel = ToastLevel.Danger)
        return
    }
    state = state.copy(toastMessage = "$dibuat akun CoA dibuat — proses jurnal dijalankan ulang",
        toastLevel = ToastLevel.Success)
    processJournals()
}
