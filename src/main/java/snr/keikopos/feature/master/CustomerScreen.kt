/*
 * Shows the customer master as a searchable grid plus an edit form, saving and deleting through
 * the customer repository taken from LocalRepositorySwitcher and reading active customer types
 * from the local database. Form values live as raw text in the `nilai` map, whose keys match the
 * IsianMaster field keys. Selecting a row fills that map from the model. Saving copies the current
 * `customerItem` with the parsed map values, so fields the form does not show carry over. After a
 * successful save or delete, both lists are reloaded and a master sync is triggered. The "Tipe
 * Customer" button opens a dialog that edits the same `types` state the grid and form read.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Muat ulang tipe customer aktif ke [types]. */
internal suspend fun loadData(scope: CoroutineScope, db: KeikoDatabase, types: MutableState<List<CustomerTypeEntity>>) {
    // Only active types are loaded. A customer whose type is inactive or unknown therefore shows
    // its raw type id in the TIPE column, because `namaTipe` falls back to the id.
    types.value = db.customerTypeDao().selectAllActive()
}

/** Master pelanggan: kode, nama, kontak, alamat, tipe harga, termin dan plafon; tipe customer diatur dari tombol "Tipe Customer". */
@Composable
fun CustomerScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // The repository is fetched again only when the switcher instance changes, not on every
    // recomposition.
    val repo = remember(switcher) { switcher.customerRepository }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    val list = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    val types = remember { mutableStateOf<List<CustomerTypeEntity>>(emptyList()) }
    var cari by remember { mutableStateOf("") }
    // Holds the record being edited. Save copies it, so any field the form lacks keeps the value
    // of the selected or freshly created record.
    val customerItem = remember { mutableStateOf(CustomerModel("", "")) }
    // When false, the workspace shows no selection, because `selected` passes `customerItem` only
    // while this is true.
    val isEdit = remember { mutableStateOf(false) }
    // Absent keys read as empty for kode and nama and as null for the optional fields when saving.
    var nilai by remember { mutableStateOf(mapOf<String, String>()) }
    var error by remember { mutableStateOf<String?>(null) }
    val showTipe = remember { mutableStateOf(false) }

    // Customers are loaded first and types second. Both lists must be filled before `namaTipe` can
    // turn type ids into names.
    val muat: suspend () -> Unit = {
        list.value = repo.getCustomerList()
        loadData(scope, DatabaseHelper.database, types)
    }
    // Launches its own coroutine because `nextKode` suspends, so callers, including
    // `deleteCustomer`, return before the new code arrives. The form is left with only "kode"
    // filled.
    val baru: () -> Unit = {
        scope.launch {
            customerItem.value = CustomerModel("", repo.nextKode())
            isEdit.value = false
            nilai = mapOf("kode" to customerItem.value.kode)
            error = null
        }
    }
    // `muat` is awaited before `baru` starts, so the list is loaded before the form is reset to a
    // new customer.
    LaunchedEffect(Unit) { muat(); baru() }
    LaunchedEffectIsyarat { muat() }

    // Example: id "T1" with a type named "Grosir" gives "Grosir". An id with no matching type
    // gives the id itself, and null gives an empty string.
    val namaTipe: (String?) -> String = { id -> types.value.firstOrNull { it.id == id }?.nama ?: id.orEmpty() }
    // The match is case-insensitive over kode, nama and phone, and a blank search keeps every
    // customer. Sorting happens after filtering.
    val tampil = list.value.filter {
        cari.isBlank() || it.kode.contains(cari, true) || it.nama.orEmpty().contains(cari, true) || it.cpTelp.orEmpty().contains(cari, true)
    }.sortedWith(CustomerNameComparator1())

    // The `simpan` label lets the validation branch return from the lambda without reaching the
    // repository.
    val saveCustomer: suspend () -> Unit = simpan@{
        val kode = nilai["kode"].orEmpty().trim()
        val nama = nilai["nama"].orEmpty().trim()
        // Blank or whitespace-only values count as empty, because both were trimmed above. The
        // error text is cleared on the next field change.
        if (kode.isBlank() || nama.isBlank()) {
            error = "Kode dan nama customer harus diisi"
            return@simpan
        }
        try {
            // Blank optional text becomes null. The type is matched by display name to its id, and
            // an unmatched name keeps the previous type. Termin and plafon that fail to parse
            // become null, so "30" gives 30 and "3O" gives null.
            val tersimpan = repo.saveCustomer(
                customerItem.value.copy(
                    kode = kode, nama = nama,
                    cpNama = nilai["cpNama"]?.ifBlank { null }, cpTelp = nilai["cpTelp"]?.ifBlank { null },
                    alamat = nilai["alamat"]?.ifBlank { null }, kota = nilai["kota"]?.ifBlank { null },
                    customerType = types.value.firstOrNull { it.nama == nilai["tipe"] }?.id ?: customerItem.value.customerType,
                    customerTermin = nilai["termin"]?.toIntOrNull(),
                    plafon = nilai["plafon"]?.toDoubleOrNull(),
                    keterangan = nilai["keterangan"]?.ifBlank { null },
                )
            )
            // The level is set before the snackbar so the success styling applies to it.
            toastLevel = ToastLevel.Success
            muat()
            // The record returned by the repository becomes the selection, so a new customer
            // switches straight into edit mode.
            customerItem.value = tersimpan
            isEdit.value = true
            // Sync is triggered before the snackbar because `showSnackbar` suspends until the
            // message is dismissed.
            BackgroundSyncManager.triggerMasterSync()
            snackbarHostState.showSnackbar("Data berhasil disimpan")
        } catch (e: Exception) {
            // Save failures go to the form error, not the snackbar, and `toastLevel` is left as it
            // was.
            error = e.message ?: "Gagal menyimpan customer"
        }
    }
    // Deletes whatever record is in `customerItem`. On success, the form is reset through `baru`.
    val deleteCustomer: suspend () -> Unit = {
        try {
            repo.deleteCustomer(customerItem.value)
            toastLevel = ToastLevel.Success
            muat()
            baru()
            BackgroundSyncManager.triggerMasterSync()
            snackbarHostState.showSnackbar("Customer dihapus")
        } catch (e: Exception) {
            // Delete failures use the Danger level and show the exception message in the snackbar.
            toastLevel = ToastLevel.Danger
            snackbarHostState.showSnackbar("Gagal hapus: ${e.message}")
        }
    }

    // On select, the form map is rebuilt from the model. Plafon is formatted with "%.0f", so
    // 1500000.0 shows as "1500000" and decimals are rounded away.
    MasterIsianWorkspaceView(
        judul = "Data Customer",
        subjudul = "Kelola data pelanggan dan tipe harga",
        namaData = "Customer",
        items = tampil,
        key = { it.id },
        columns = listOf(
            ErpGridColumn("kode", "KODE", 0.8f, value = { it.kode }),
            ErpGridColumn("nama", "NAMA", 2f, value = { it.nama.orEmpty() }),
            ErpGridColumn("telp", "TELEPON", 1.1f, value = { it.cpTelp.orEmpty() }),
            ErpGridColumn("tipe", "TIPE", 1f, value = { namaTipe(it.customerType) }),
            ErpGridColumn("plafon", "PLAFON", 1f, alignEnd = true, monospace = true, value = { formatNumber(it.plafon ?: 0.0) }),
        ),
        searchText = cari,
        onSearchTextChange = { cari = it },
        selected = customerItem.value.takeIf { isEdit.value },
        namaTerpilih = { it.nama ?: it.kode },
        isian = listOf(
            IsianMaster("kode", "Kode Customer"),
            IsianMaster("nama", "Nama Customer"),
            IsianMaster("cpNama", "Kontak"),
            IsianMaster("cpTelp", "Telepon"),
            IsianMaster("alamat", "Alamat"),
            IsianMaster("kota", "Kota"),
            IsianMaster("tipe", "Tipe Customer", pilihan = types.value.map { it.nama }),
            IsianMaster("termin", "Termin (hari)", angka = true),
            IsianMaster("plafon", "Plafon Piutang", angka = true),
            IsianMaster("keterangan", "Keterangan"),
        ),
        nilai = nilai,
        onNilaiChange = { k, v -> nilai = nilai + (k to v); error = null },
        error = error,
        onAdd = baru,
        onSelect = { item ->
            CustomerSelectAction(item, customerItem, isEdit, mutableStateOf(true), mutableStateOf(false))()
            nilai = mapOf(
                "kode" to item.kode, "nama" to item.nama.orEmpty(), "cpNama" to item.cpNama.orEmpty(),
                "cpTelp" to item.cpTelp.orEmpty(), "alamat" to item.alamat.orEmpty(), "kota" to item.kota.orEmpty(),
                "tipe" to namaTipe(item.customerType), "termin" to (item.customerTermin?.toString() ?: ""),
                "plafon" to (item.plafon?.let { "%.0f".format(it) } ?: ""), "keterangan" to item.keterangan.orEmpty(),
            )
            error = null
        },
        onSave = { scope.launch { runSaveCustomer(saveCustomer) } },
        onConfirmDelete = { scope.launch { runDeleteCustomer(deleteCustomer) } },
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        toastLevel = toastLevel,
        modifier = Modifier.fillMaxSize(),
        tambahanAksi = { ErpButton(text = "Tipe Customer", onClick = { showTipe.value = true }) },
    )

    // The dialog receives the screen's `types` state, so changes made there show at once in the
    // grid names and the type picker.
    if (showTipe.value) {
        CustomerTypeDialog(types, snackbarHostState, scope, onDismiss = { showTipe.value = false })
    }
}

/** Daftar tipe customer (tipe harga) dengan tambah, ubah urutan/nama dan hapus. */
@Composable
private fun CustomerTypeDialog(
    types: MutableState<List<CustomerTypeEntity>>,
    snackbarHostState: SnackbarHostState,
    scope: CoroutineScope,
    onDismiss: () -> Unit,
) {
    // The database is taken directly from DatabaseHelper here, not through the repository
    // switcher.
    val db = DatabaseHelper.database
    // Null means the form adds a new type. A non-null value marks an existing type being edited.
    val editItem = remember { mutableStateOf<CustomerTypeEntity?>(null) }
    val formNama = remember { mutableStateOf("") }
    val formSortOrder = remember { mutableStateOf("") }
    val showForm = remember { mutableStateOf(false) }
    // Holds the type waiting for delete confirmation. Null hides the confirmation dialog.
    val showDeleteDialog = remember { mutableStateOf<CustomerTypeEntity?>(null) }
    // The validation message for the type form. It is cleared whenever the name changes.
    var pesan by remember { mutableStateOf<String?>(null) }

    // A single-button info dialog in which both confirm and dismiss close it.
    CustomDialog(
        title = "Tipe Customer",
        onConfirm = onDismiss,
        onDismiss = onDismiss,
        confirmText = "TUTUP",
        buttonCount = 1,
        type = DialogType.INFO,
    ) {
        // The list is capped at 240dp and scrolls beyond that.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
            // Keyed by type id, so ids must be unique within `types`.
            items(types.value, key = { it.id }) { t ->
                Row(Modifier.fillMaxWidth().clickable(onClick = EditCustomerTypeAction(t, editItem, formNama, formSortOrder, showForm)), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text("${t.sortOrder}. ${t.nama}")
                    Text("Hapus", Modifier.clickable(onClick = ShowDeleteCustomerTypeDialog(t, showDeleteDialog)))
                }
            }
        }
        // The dialog shows either the form or the "Tambah Tipe" button, never both.
        if (showForm.value) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                WinUiTextBox(formNama.value, { formNama.value = it; pesan = null }, Modifier.fillMaxWidth(), label = "Nama Tipe")
                WinUiTextBox(formSortOrder.value, { formSortOrder.value = it }, Modifier.fillMaxWidth(), label = "Urutan", numeric = true)
                pesan?.let { Text(it) }
                // Only a blank name is rejected here. The sort order text is passed on unchecked.
                WinUiButton(text = "Simpan Tipe", isPrimary = true, onClick = {
                    if (formNama.value.isBlank()) pesan = "Nama tipe wajib diisi."
                    else scope.launch { saveCustomerType(db, snackbarHostState, editItem, formNama, formSortOrder, showForm, scope, types) }
                })
            }
        } else {
            // The new sort order is one above the current maximum. For example, orders 1, 2 and 5
            // give "6", and an empty list gives "1".
            WinUiButton(text = "Tambah Tipe", onClick = {
                editItem.value = null
                formNama.value = ""
                formSortOrder.value = ((types.value.maxOfOrNull { it.sortOrder } ?: 0) + 1).toString()
                showForm.value = true
            })
        }
    }

    // The confirmation dialog stays up until cancelled or until the delete routine changes
    // `showDeleteDialog`.
    showDeleteDialog.value?.let { t ->
        CustomDialog(
            title = "Hapus Tipe",
            message = "Hapus tipe customer '${t.nama}'?",
            onConfirm = { scope.launch { deleteCustomerType(db, t, snackbarHostState, showDeleteDialog, scope, types) } },
            onDismiss = { showDeleteDialog.value = null },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}
