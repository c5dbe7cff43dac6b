/*
 * Shows the production partner (rekanan) list beside a form for adding, editing and deleting one
 * entry. The list is read from the rekanan DAO, mapped to models and sorted with
 * RekananByNamaComparator1. Tapping a card copies that entry into the form and switches to edit
 * mode. Simpan and Hapus write to the DAO, reload the list, call
 * BackgroundSyncManager.triggerMasterSync and reset the form to an empty RekananModel. The whole
 * form is one RekananModel held in item; isEdit only chooses the success message and whether Hapus
 * is shown.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.RekananModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.services.BackgroundSyncManager

/** Master rekanan produksi: daftar (urut nama) dan form tambah/ubah/hapus. */
@Composable
fun RekananScreen(onBack: () -> Unit) {
    // With no current perusahaan, ProductionLabels.get receives null for tipeUsaha.
    val labels = ProductionLabels.get(LocalSessionManager.current.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val daftar = remember { mutableStateOf<List<RekananModel>>(emptyList()) }
    // The form edits this one model. Each field edit replaces it with a copy, and an empty
    // RekananModel means a new entry.
    val item = remember { mutableStateOf(RekananModel()) }
    val isEdit = remember { mutableStateOf(false) }
    // This is the only way daftar is filled. It runs once at start and again after every save or
    // delete, so the list always comes from the database after a write.
    val muat: suspend () -> Unit = {
        daftar.value = DatabaseHelper.database.rekananDao().selectAllList().map { it.toModel() }
            .sortedWith(RekananByNamaComparator1())
    }
    LaunchedEffect(Unit) { muat() }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            LocalHeaderSection(title = "Master Rekanan", subtitle = labels.rekanan, onBack = onBack)
            Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                LazyColumn(Modifier.weight(1f)) {
                    // Rows are keyed by id, and LazyColumn requires those keys to be unique within
                    // the list.
                    items(daftar.value, key = { it.id }) { r ->
                        CommonSurfaceCard(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            onClick = { item.value = r; isEdit.value = true },
                        ) {
                            Text(r.nama, Modifier.padding(start = 12.dp, top = 8.dp), style = MaterialTheme.typography.titleSmall)
                            // listOfNotNull drops null fields only. Saving turns blank fields into
                            // null, so an entry with only a phone number shows just that number
                            // and no stray separators.
                            Text(
                                listOfNotNull(r.jenisProses, r.telepon, r.alamat).joinToString(" • "),
                                Modifier.padding(start = 12.dp, bottom = 8.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // r is read once per recomposition. Every onValueChange copies r, so a
                    // keystroke keeps the other fields as they were when this frame was built.
                    val r = item.value
                    CustomInput(r.nama, { item.value = r.copy(nama = it) }, label = "Nama rekanan", modifier = Modifier.fillMaxWidth())
                    CustomInput(r.jenisProses.orEmpty(), { item.value = r.copy(jenisProses = it) }, label = "Jenis proses", modifier = Modifier.fillMaxWidth())
                    CustomInput(r.alamat.orEmpty(), { item.value = r.copy(alamat = it) }, label = "Alamat", modifier = Modifier.fillMaxWidth())
                    CustomInput(r.telepon.orEmpty(), { item.value = r.copy(telepon = it) }, label = "Telepon", modifier = Modifier.fillMaxWidth())
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CustomButton("Simpan", {
                            scope.launch {
                                // For a new entry, the blank id becomes a random UUID and
                                // createdAt 0 becomes now. rowVersion is max(now, old + 1), so it
                                // always rises even if the clock is behind: an old 5000 with now
                                // 4000 gives 5001. Optional fields are trimmed, and blank ones are
                                // stored as null.
                                val baru = r.copy(
                                    id = r.id.ifBlank { UUID.randomUUID().toString() },
                                    nama = r.nama.trim(),
                                    jenisProses = r.jenisProses?.trim()?.takeIf { it.isNotBlank() },
                                    alamat = r.alamat?.trim()?.takeIf { it.isNotBlank() },
                                    telepon = r.telepon?.trim()?.takeIf { it.isNotBlank() },
                                    createdAt = if (r.createdAt == 0L) System.currentTimeMillis() else r.createdAt,
                                    rowVersion = maxOf(System.currentTimeMillis(), r.rowVersion + 1),
                                )
                                // The write finishes before muat runs, so the reloaded list
                                // already contains the saved row.
                                DatabaseHelper.database.rekananDao().upsert(baru.toEntity())
                                muat()
                                BackgroundSyncManager.triggerMasterSync()
                                // The message is chosen before isEdit is reset on the next line;
                                // reading it afterwards would always report a new save.
                                val pesan = if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan"
                                item.value = RekananModel(); isEdit.value = false
                                snackbar.showSnackbar(pesan)
                            }
                        }, fillMaxWidth = false)
                        // Clears the form and leaves edit mode without touching the database.
                        CustomOutlinedButton("Baru", { item.value = RekananModel(); isEdit.value = false })
                        if (isEdit.value) {
                            CustomOutlinedButton("Hapus", {
                                scope.launch {
                                    try {
                                        // Uses the same rowVersion rule as saving. On success the
                                        // list is reloaded, a sync is triggered and the form is
                                        // cleared.
                                        DatabaseHelper.database.rekananDao().softDelete(r.id, maxOf(System.currentTimeMillis(), r.rowVersion + 1))
                                        muat()
                                        BackgroundSyncManager.triggerMasterSync()
                                        item.value = RekananModel(); isEdit.value = false
                                        snackbar.showSnackbar("Data dihapus")
                                    } catch (e: Exception) {
                                        // A failure from softDelete or the follow-up steps is
                                        // shown in the snackbar instead of leaving the coroutine.
                                        snackbar.showSnackbar("Error Delete: ${e.message}")
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(12.dp))
    }
}
