/*
 * Edits access levels. Each level has a name and a set of permission keys from HakAksesKeys,
 * stored on the model as a JSON array of strings. Selecting a row copies its name and decoded keys
 * into local Compose state, and the checkbox card then edits that key set. Saving and deleting run
 * in the composable's coroutine scope. Each writes through the repository, reloads the list,
 * triggers a master sync and shows a snackbar. A failure in either is shown as the form's error
 * text instead.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Checkbox
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView
import java.util.UUID

/** Izin yang tercantum di [HakAksesModel.permissions] (JSON array string). */
private fun izinDari(m: HakAksesModel): Set<String> =
    runCatching { Json.decodeFromString<List<String>>(m.permissions ?: "[]").toSet() }.getOrDefault(emptySet())

/**
 * Master level akses: nama level dan izin per menu/layar ([HakAksesKeys]). Menu Master Data,
 * Transaksi dan Tools hanya menampilkan kartu yang diizinkan level kasir yang login. Dibuka dari
 * menu (onBack) atau sebagai lembar dari layar User (onClose).
 */
@Composable
fun HakAksesScreen(onBack: () -> Unit = {}, onClose: () -> Unit = onBack) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    val repo = remember(switcher) { switcher.hakAksesRepository }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    var list by remember { mutableStateOf<List<HakAksesModel>>(emptyList()) }
    var cari by remember { mutableStateOf("") }
    // terpilih is the stored level being edited; null means the form describes a level that does
    // not exist yet.
    var terpilih by remember { mutableStateOf<HakAksesModel?>(null) }
    var level by remember { mutableStateOf("") }
    var izin by remember { mutableStateOf(setOf<String>()) }
    var error by remember { mutableStateOf<String?>(null) }

    // muat replaces the whole list from the repository; it runs once on entry, is handed to
    // LaunchedEffectIsyarat, and is awaited after every save and delete.
    val muat: suspend () -> Unit = { list = repo.getAllHakAkses() }
    // baru clears selection, name, checked keys and error, so the next save takes the new-id
    // branch in simpan.
    val baru: () -> Unit = { terpilih = null; level = ""; izin = emptySet(); error = null }
    LaunchedEffect(Unit) { muat() }
    LaunchedEffectIsyarat { muat() }

    // A blank name sets the form error and returns without touching the repository; onNilaiChange
    // clears the error again on the next edit.
    val simpan: () -> Unit = simpan@{
        if (level.isBlank()) {
            error = "Level user wajib diisi!"
            return@simpan
        }
        scope.launch {
            try {
                // An existing selection keeps its id; otherwise a fresh UUID is made. Keys are
                // written in HakAksesKeys.allKeys order and anything not in that list is dropped,
                // so izin {B, A} with allKeys [A, B, C] is stored as ["A","B"].
                val m = (terpilih ?: HakAksesModel(UUID.randomUUID().toString(), level)).copy(
                    level = level,
                    permissions = Json.encodeToString(HakAksesKeys.allKeys.filter { it in izin }),
                )
                repo.saveHakAkses(m)
                muat()
                // Re-selecting from the reloaded list makes a second save of a new level update
                // the same id instead of creating another UUID row.
                terpilih = list.firstOrNull { it.id == m.id }
                sessionManager.refreshLocalData()
                toastLevel = ToastLevel.Success
                BackgroundSyncManager.triggerMasterSync()
                snackbarHostState.showSnackbar("Data berhasil disimpan")
            } catch (e: Exception) {
                // Any exception from the save, reload or sync step is shown as the form error, and
                // the success snackbar is skipped.
                error = e.message ?: "Gagal menyimpan level"
            }
        }
    }

    MasterIsianWorkspaceView(
        judul = "Hak Akses",
        subjudul = "Atur peran pengguna dan izin menunya",
        namaData = "Level",
        items = list.filter { cari.isBlank() || it.level.contains(cari, true) },
        key = { it.id },
        columns = listOf(
            ErpGridColumn("level", "LEVEL", 2f, value = { it.level }),
            ErpGridColumn("izin", "IZIN", 1f, alignEnd = true, value = { "${izinDari(it).size} menu" }),
        ),
        searchText = cari,
        onSearchTextChange = { cari = it },
        selected = terpilih,
        namaTerpilih = { it.level },
        isian = listOf(IsianMaster("level", "Nama Level")),
        nilai = mapOf("level" to level),
        onNilaiChange = { _, v -> level = v; error = null },
        error = error,
        onAdd = baru,
        onSelect = { terpilih = it; level = it.level; izin = izinDari(it); error = null },
        onSave = simpan,
        onConfirmDelete = {
            scope.launch {
                try {
                    terpilih?.let { repo.deleteHakAkses(it.id) }
                    muat()
                    // baru runs after the reload so the form no longer points at the removed
                    // level.
                    baru()
                    toastLevel = ToastLevel.Success
                    BackgroundSyncManager.triggerMasterSync()
                    snackbarHostState.showSnackbar("Level dihapus")
                } catch (e: Exception) {
                    error = e.message ?: "Gagal menghapus level"
                }
            }
        },
        onBack = onClose,
        snackbarHostState = snackbarHostState,
        toastLevel = toastLevel,
        modifier = Modifier.fillMaxSize(),
        tambahanAksi = ComposableSingletonsHakAksesScreen.helpAction,
        tambahanDetail = {
            WinUiCard(title = "IZIN MENU") {
                // Keys are laid out three per row, so seven keys give rows of 3, 3 and 1.
                HakAksesKeys.allKeys.chunked(3).forEach { baris ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        baris.forEach { k ->
                            Row(Modifier.weight(1f).clickable { izin = if (k in izin) izin - k else izin + k }, verticalAlignment = Alignment.CenterVertically) {
                                // With onCheckedChange null the checkbox only displays state; the
                                // row's clickable toggles the key, so tapping the label works too.
                                Checkbox(checked = k in izin, onCheckedChange = null)
                                Text(k)
                            }
                        }
                        // Weighted spacers pad the shorter last row, so a lone checkbox keeps a
                        // third of the width instead of stretching.
                        repeat(3 - baris.size) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        },
    )
}
