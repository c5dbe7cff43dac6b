/*
 * Runs the supplier master screen on top of a shared list-and-form workspace view. The full list
 * comes from the repository and is filtered by the search text for the grid. The record being
 * edited is held in supplierItem, and the form text is held in the nilai map, whose keys match the
 * IsianMaster field keys. On start the screen loads the list and prepares a new entry with the
 * repository's next code, and LaunchedEffectIsyarat reloads the list again. Saving and deleting
 * both reload the list, start a master sync and show a snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Master pemasok: kode, nama, alamat, kota, telepon, email, kontak, NPWP dan keterangan. */
@Composable
fun SupplierScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val repo = remember(switcher) { switcher.supplierRepository }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    var list by remember { mutableStateOf<List<SupplierModel>>(emptyList()) }
    var cari by remember { mutableStateOf("") }
    // Saving copies this record, so any of its fields the form does not edit carry over unchanged.
    val supplierItem = remember { mutableStateOf(SupplierModel("", "")) }
    val isEdit = remember { mutableStateOf(false) }
    // The keys here must match the IsianMaster keys below, because both the view and saveSupplier
    // look values up by these strings.
    var nilai by remember { mutableStateOf(mapOf<String, String>()) }
    var error by remember { mutableStateOf<String?>(null) }

    val muat: suspend () -> Unit = { list = repo.getSupplierList() }
    // Launches a coroutine because nextKode suspends. The caller returns at once, and the form
    // reset lands later.
    val baru: () -> Unit = {
        scope.launch {
            supplierItem.value = SupplierModel("", repo.nextKode())
            isEdit.value = false
            // Only the code is prefilled; every other form field starts empty.
            nilai = mapOf("kode" to supplierItem.value.kode)
            error = null
        }
    }
    // The list loads first, then baru starts its own coroutine to prepare a blank entry.
    LaunchedEffect(Unit) { muat(); baru() }
    LaunchedEffectIsyarat { muat() }

    // Matching ignores case and checks kode, nama or kota. For example, "band" matches kota
    // "Bandung", and a blank search keeps every row.
    val tampil = list.filter {
        cari.isBlank() || it.kode.contains(cari, true) || it.nama.orEmpty().contains(cari, true) || it.kota.orEmpty().contains(cari, true)
    }

    val saveSupplier: suspend () -> Unit = simpan@{
        val kode = nilai["kode"].orEmpty().trim()
        val nama = nilai["nama"].orEmpty().trim()
        // Both values are checked after trimming, so a code of only spaces counts as missing.
        if (kode.isBlank() || nama.isBlank()) {
            error = "Kode dan nama supplier harus diisi"
            return@simpan
        }
        try {
            // A missing key and a blank value both become null through ?.ifBlank.
            val tersimpan = repo.saveSupplier(
                supplierItem.value.copy(
                    kode = kode, nama = nama,
                    alamat = nilai["alamat"]?.ifBlank { null }, kota = nilai["kota"]?.ifBlank { null },
                    telp = nilai["telp"]?.ifBlank { null }, email = nilai["email"]?.ifBlank { null },
                    contactPerson = nilai["contactPerson"]?.ifBlank { null }, npwp = nilai["npwp"]?.ifBlank { null },
                    keterangan = nilai["keterangan"]?.ifBlank { null },
                )
            )
            toastLevel = ToastLevel.Success
            // The list is reloaded before selecting, so the saved row is present when the grid
            // marks it as selected.
            muat()
            // Switches to the record returned by the repository rather than the form copy, and
            // later saves or deletes start from it.
            supplierItem.value = tersimpan
            isEdit.value = true
            BackgroundSyncManager.triggerMasterSync()
            snackbarHostState.showSnackbar("Data berhasil disimpan")
        } catch (e: Exception) {
            // Falls back to a fixed text when the exception has no message. toastLevel is left
            // unchanged on this path.
            error = e.message ?: "Gagal menyimpan supplier"
        }
    }
    val deleteSupplier: suspend () -> Unit = {
        try {
            repo.deleteSupplier(supplierItem.value)
            toastLevel = ToastLevel.Success
            muat()
            // baru launches separately, so the blank form may appear after the snackbar has
            // started.
            baru()
            BackgroundSyncManager.triggerMasterSync()
            snackbarHostState.showSnackbar("Supplier dihapus")
        } catch (e: Exception) {
            // The Danger level is set before the failure snackbar is shown.
            toastLevel = ToastLevel.Danger
            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
        }
    }

    MasterIsianWorkspaceView(
        judul = "Data Supplier",
        subjudul = "Kelola data pemasok",
        namaData = "Supplier",
        items = tampil,
        key = { it.id },
        columns = listOf(
            ErpGridColumn("kode", "KODE", 0.8f, value = { it.kode }),
            ErpGridColumn("nama", "NAMA", 2f, value = { it.nama.orEmpty() }),
            ErpGridColumn("kota", "KOTA", 1f, value = { it.kota.orEmpty() }),
            ErpGridColumn("telp", "TELEPON", 1.1f, value = { it.telp.orEmpty() }),
        ),
        searchText = cari,
        onSearchTextChange = { cari = it },
        selected = supplierItem.value.takeIf { isEdit.value },
        namaTerpilih = { it.nama ?: it.kode },
        isian = listOf(
            IsianMaster("kode", "Kode Supplier"),
            IsianMaster("nama", "Nama Supplier"),
            IsianMaster("alamat", "Alamat"),
            IsianMaster("kota", "Kota"),
            IsianMaster("telp", "Telepon"),
            IsianMaster("email", "Email"),
            IsianMaster("contactPerson", "Kontak"),
            IsianMaster("npwp", "NPWP"),
            IsianMaster("keterangan", "Keterangan"),
        ),
        nilai = nilai,
        onNilaiChange = { k, v -> nilai = nilai + (k to v); error = null },
        error = error,
        onAdd = baru,
        onSelect = { item ->
            SupplierEditAction(item, supplierItem, isEdit, mutableStateOf(true), mutableStateOf(false))()
            nilai = mapOf(
                "kode" to item.kode, "nama" to item.nama.orEmpty(), "alamat" to item.alamat.orEmpty(),
                "kota" to item.kota.orEmpty(), "telp" to item.telp.orEmpty(), "email" to item.email.orEmpty(),
                "contactPerson" to item.contactPerson.orEmpty(), "npwp" to item.npwp.orEmpty(),
                "keterangan" to item.keterangan.orEmpty(),
            )
            error = null
        },
        onSave = { scope.launch { runSaveSupplier(saveSupplier) } },
        onConfirmDelete = { scope.launch { runDeleteSupplier(deleteSupplier) } },
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        toastLevel = toastLevel,
        modifier = Modifier.fillMaxSize(),
    )
}
