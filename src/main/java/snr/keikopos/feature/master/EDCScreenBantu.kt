package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.services.BackgroundSyncManager

/** Pesan simpan EDC: "diupdate" bila form dalam mode ubah. */
internal suspend fun showSavedSnackbar(snackbarHostState: SnackbarHostState, isEdit: MutableState<Boolean>) =
    snackbarHostState.showSnackbar(if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan")

/** Pesan hapus EDC; akun CoA yang masih dipakai ditinggal dan alasannya ditambahkan. */
internal suspend fun deleteSnackbar(snackbarHostState: SnackbarHostState, deleteAkunError: String?) =
    snackbarHostState.showSnackbar(if (deleteAkunError == null) "Data berhasil dihapus" else "Data berhasil dihapus · $deleteAkunError")

internal suspend fun errorSnackbar(snackbarHostState: SnackbarHostState, e: Exception) =
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")

/** Sinkron master setelah EDC disimpan. */
internal fun afterSaveUpdate() = BackgroundSyncManager.triggerMasterSync()

/** Sinkron master setelah EDC dihapus (form kembali ke EDC baru). */
internal fun newEdcAction() = BackgroundSyncManager.triggerMasterSync()
