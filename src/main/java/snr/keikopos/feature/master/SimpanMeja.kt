/*
 * Saves the table form. It trims the input, builds a candidate row, checks under a lock that the
 * table number is unique, then upserts the row, reloads the list and resets the form. Each failure
 * shows a Danger snackbar and returns before any write.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.BarisBerkunci
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.ToastLevel

private suspend fun simpanMeja(
    snackbarHostState: SnackbarHostState,
    mejaDao: MejaDao,
    loadData: suspend () -> Unit,
    formNomor: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    editItem: MutableState<MejaEntity?>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    showForm: MutableState<Boolean>,
) {
    // Trimmed once so the blank check and the uniqueness key use the same value.
    val nomor = formNomor.value.trim()
    if (nomor.isBlank()) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Nomor meja harus diisi")
        return
    }
    // Editing keeps the existing id and status, while a new row gets an "MJ-" UUID id and
    // "KOSONG". A capacity of "" or "abc" falls back to 4.
    val kandidat = MejaEntity(
        id = editItem.value?.id ?: ("MJ-" + UUID.randomUUID()),
        nomor = nomor,
        nama = formNama.value.trim(),
        kapasitas = formKapasitas.value.toIntOrNull() ?: 4,
        lokasi = formLokasi.value,
        status = editItem.value?.status ?: "KOSONG",
        rowVersion = System.currentTimeMillis(),
    )
    // Cek keunikan nomor; baris bertombstone dengan nomor sama dipakai ulang id-nya.
    val entity = DatabaseHelper.database.siapkanUpsertBerkunci(
        tabel = "Meja",
        kondisiUnik = listOf("nomor" to nomor),
        kandidat = kandidat,
        idExtractor = { it.id },
        cariConflicting = { e: MejaEntity, t: BarisBerkunci ->
            e.copy(
                t.id,
                e.nomor,
                e.nama,
                e.kapasitas,
                e.lokasi,
                e.status,
                versiSetelahTombstone(e.rowVersion, t),
                0,
                0,
            )
        },
        true,
    )
    // A null result means the number is taken, so nothing is written.
    if (entity == null) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Nomor meja $nomor sudah dipakai")
        return
    }
    mejaDao.upsert(entity)
    // The list is reloaded before the form hides. The fields then return to their new-entry
    // defaults.
    loadData()
    showForm.value = false
    editItem.value = null
    formNomor.value = ""
    formNama.value = ""
    formKapasitas.value = "4"
    formLokasi.value = "INDOOR"
}
