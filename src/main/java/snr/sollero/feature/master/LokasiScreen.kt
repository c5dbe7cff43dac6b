package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.sollero.services.BackgroundSyncManager

private suspend fun readLokasiIsEdit(isEdit: MutableState<Boolean>) = isEdit.value

private suspend fun showDeleteErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception,
) {
    // A null exception message shows as "null".
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}

private suspend fun showLokasiDeletedSnackbar(
    snackbarHostState: SnackbarHostState,
    jumlahStok: Int,
) {
    // A positive count means stock rows were cleared along with the location; zero or negative
    // gives the plain deletion message.
    val msg = if (jumlahStok > 0) {
        "Lokasi dihapus · $jumlahStok baris stok dibersihkan"
    } else {
        "Data berhasil dihapus"
    }
    snackbarHostState.showSnackbar(msg)
}

private fun syncMasterData() {
    BackgroundSyncManager.triggerMasterSync()
}

private suspend fun showLokasiSavedSnackbar(
    snackbarHostState: SnackbarHostState,
    isEdit: MutableState<Boolean>,
) {
    // The edit flag is read when the snackbar is built, so it picks update versus save wording.
    val msg = if (readLokasiIsEdit(isEdit)) "Data berhasil diupdate" else "Data berhasil disimpan"
    snackbarHostState.showSnackbar(msg)
}
