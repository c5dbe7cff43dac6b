/*
 * Builds a table record from the shared form states and runs it through a locked upsert check
 * keyed on the table number. A null result is reported as a duplicate number in a snackbar, and
 * the form stays open with its entries. Otherwise the row is written, the list reloaded and the
 * form reset. editItem decides between create and edit, so the form must already be filled, for
 * example by MejaEditAction.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.ToastLevel

suspend fun saveMeja(
    mejaDao: MejaDao,
    loadData: suspend () -> Unit,
    editItem: MutableState<MejaEntity?>,
    formNomor: MutableState<String>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    showForm: MutableState<Boolean>,
) {
    // An edit keeps its existing id, while a new table gets "MJ-" followed by a random UUID.
    val id = editItem.value?.id ?: "MJ-${UUID.randomUUID()}"
    val nomor = formNomor.value.trim()
    val nama = formNama.value.trim()
    // Any text that is not a plain integer falls back to 4. Because this value is not trimmed,
    // "abc", an empty field and " 6" all give 4.
    val kapasitas = formKapasitas.value.toIntOrNull() ?: 4
    val lokasi = formLokasi.value
    // New tables start as "KOSONG", while edits keep their current status.
    val status = editItem.value?.status ?: "KOSONG"

    val kandidat =
        MejaEntity(
            id = id,
            nomor = nomor,
            nama = nama,
            kapasitas = kapasitas,
            lokasi = lokasi,
            status = status,
            rowVersion = System.currentTimeMillis(),
        )

    val kandidatAman =
        DatabaseHelper.database.siapkanUpsertBerkunci(
            tabel = "Meja",
            kolomKunciAktif = listOf("nomor" to nomor),
            masukan = kandidat,
            idDari = { it.id },
            // Reuses the id of the locked row and bumps the version past its tombstone
            tandai = { eksisting, tersanitasi ->
                eksisting.copy(
                    id = tersanitasi.id,
                    nomor = eksisting.nomor,
                    nama = eksisting.nama,
                    kapasitas = eksisting.kapasitas,
                    lokasi = eksisting.lokasi,
                    status = eksisting.status,
                    rowVersion = versiSetelahTombstone(eksisting.rowVersion, tersanitasi),
                    0,
                    0,
                )
            },
            true,
        )
    // A null candidate counts as a number conflict, so nothing is written and the form is not
    // cleared.
    if (kandidatAman == null) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Nomor meja $nomor sudah dipakai")
        return
    }

    mejaDao.upsert(kandidatAman)
    loadData()
    showForm.value = false
    editItem.value = null
    // The reset values match the save defaults: capacity "4", which is also the parse fallback,
    // and location "INDOOR".
    formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR"
}
