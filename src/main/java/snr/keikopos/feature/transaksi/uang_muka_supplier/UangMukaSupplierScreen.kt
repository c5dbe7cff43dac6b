/*
 * Shows and edits supplier down payments in a single Compose screen. The list, the suppliers and
 * every form field are held in remembered `mutableStateOf` values. Records are read and written
 * through `uangMukaSupplierDao`, while journal entries go through `uangMukaSupplierRepository`.
 * One dialog serves both new and edited entries: an effect keyed on dialog visibility and
 * `editItem` fills its fields, and `simpan` validates them before saving and journaling. Deleting
 * removes the journal first and then the record, after a confirmation dialog.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale

/** Cara bayar uang muka; TUNAI keluar dari kas, yang lain dari bank. */
private val METODE_UANG_MUKA = listOf("TUNAI", "TRANSFER")

/**
 * Uang Muka Supplier: DP ke supplier (tunai atau transfer), dijurnal debet uang muka, kredit kas/bank.
 * Sisanya dipakai pembelian berikutnya dari supplier itu; daftar menunjukkan jumlah, terpakai, sisa
 * dan saldo uang muka per supplier.
 */
@Composable
fun UangMukaSupplierScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // The DAO is taken once and kept across recompositions.
    val dao = remember { DatabaseHelper.database.uangMukaSupplierDao() }
    val scope = rememberCoroutineScope()
    val list = remember { mutableStateOf<List<UangMukaSupplierEntity>>(emptyList()) }
    val suppliers = remember { mutableStateOf<List<SupplierEntity>>(emptyList()) }
    val isEdit = remember { mutableStateOf(false) }
    val editItem = remember { mutableStateOf<UangMukaSupplierEntity?>(null) }
    val showFormDialog = remember { mutableStateOf(false) }
    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }
    val selectedSupplier = remember { mutableStateOf<SupplierEntity?>(null) }
    val jumlahTeks = remember { mutableStateOf("") }
    val metode = remember { mutableStateOf(METODE_UANG_MUKA.first()) }
    val noRef = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    val pesan = remember { mutableStateOf<String?>(null) }
    val tingkat = remember { mutableStateOf(ToastLevel.Success) }
    val focusNoRef = remember { FocusRequester() }
    val focusKeterangan = remember { FocusRequester() }
    // `kabari` sets the message and its level. `PesanLayar` shows them and sets the message back
    // to null when dismissed.
    val kabari: (String, ToastLevel) -> Unit = { p, t -> pesan.value = p; tingkat.value = t }

    // Keyed on `Unit`, so the entries and suppliers load once, when the screen first composes.
    LaunchedEffect(Unit) {
        list.value = dao.selectAllList()
        suppliers.value = DatabaseHelper.database.supplierDao().selectAllList()
    }
    // Form terisi dari DP yang diubah, atau kosong untuk DP baru.
    LaunchedEffect(showFormDialog.value, editItem.value) {
        // Does nothing while the dialog is closed, so closing it leaves the last values in place.
        if (!showFormDialog.value) return@LaunchedEffect
        // Pemakaian oleh pembelian di tab lain: yang diubah dibaca ulang dari database.
        val e = editItem.value.takeIf { isEdit.value }?.let { dao.selectById(it.id) ?: it }
        // The re-read copy replaces `editItem`, so `simpan` checks against its current
        // `sudahDigunakan`.
        if (e != null) editItem.value = e
        // The supplier is matched by code in the loaded list; it stays null when the code is not
        // there.
        selectedSupplier.value = e?.let { u -> suppliers.value.firstOrNull { it.kode == u.supplierKode } }
        jumlahTeks.value = e?.let { formatInputNumber(it.jumlah) }.orEmpty()
        // A new entry starts with the first method, TUNAI, and empty fields.
        metode.value = e?.metode ?: METODE_UANG_MUKA.first()
        noRef.value = e?.noRef.orEmpty()
        keterangan.value = e?.keterangan.orEmpty()
    }
    // Checks run in order: supplier, then positive amount, then the amount used so far. Editing a
    // down payment with 200000 already used and entering 150000 is rejected. A new entry counts 0
    // as used.
    val simpan: () -> Unit = {
        val supplier = selectedSupplier.value
        val jumlah = toDoubleLocale(jumlahTeks.value)
        val terpakai = editItem.value.takeIf { isEdit.value }?.sudahDigunakan ?: 0.0
        when {
            supplier == null -> kabari("Supplier belum dipilih", ToastLevel.Warning)
            jumlah <= 0 -> kabari("Jumlah harus lebih dari 0", ToastLevel.Warning)
            jumlah < terpakai -> kabari("Jumlah kurang dari uang muka yang sudah dipakai (${formatCurrency(terpakai)})", ToastLevel.Warning)
            else -> scope.launch {
                try {
                    // For a new entry, `editItem` is cleared before the save helper receives it.
                    if (!isEdit.value) editItem.value = null
                    saveUangMukaSupplier(supplier.kode, jumlah, dao, editItem, selectedSupplier, metode, noRef, keterangan, list, showFormDialog)
                    // Journals the entry in `list` with the latest `updatedAt`, taken as the one
                    // just saved. An empty list journals nothing, and a null user id is sent as
                    // "".
                    list.value.maxByOrNull { it.updatedAt }?.let { switcher.uangMukaSupplierRepository.jurnalkan(it, session.userId.orEmpty()) }
                    kabari("Uang muka ${supplier.nama ?: supplier.kode} tersimpan", ToastLevel.Success)
                } catch (e: Exception) {
                    kabari("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
                }
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Uang Muka Supplier", subtitle = "DP / termin ke supplier", onBack = onBack, actions = { HelpButton("Uang Muka Supplier") })
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Opens the form in new mode with no edit target.
                CustomButton(text = "TAMBAH", onClick = { isEdit.value = false; editItem.value = null; showFormDialog.value = true }, fillMaxWidth = false)
                // Sums `sisa` per supplier name, or per code when the name is null, and keeps only
                // positive totals. Entries of 100 and 50 for supplier A show as one "A" total of
                // 150, and suppliers with nothing left are not listed.
                val saldo = list.value.groupBy { it.supplierNama ?: it.supplierKode }.mapValues { (_, l) -> l.sumOf { it.sisa } }.filterValues { it > 0 }
                Text(saldo.entries.joinToString(" · ") { "${it.key}: ${formatCurrency(it.value)}" }.ifEmpty { "Belum ada sisa uang muka" }, style = MaterialTheme.typography.labelMedium)
            }
            LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val items = list.value
                // The row key and content type are built from each entry with
                // `UangMukaSupplierItemKey` and `UangMukaSupplierItemContentType`.
                items(items.size, key = UangMukaSupplierItemKey({ it.id }, items), contentType = UangMukaSupplierItemContentType({ null }, items)) { i ->
                    val item = items[i]
                    CommonSurfaceCard(Modifier.fillMaxWidth(), onClick = OpenEditFormAction(item, isEdit, editItem, showFormDialog), contentPadding = 10.dp) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(item.supplierNama ?: item.supplierKode, fontWeight = FontWeight.SemiBold)
                                Text(
                                    "${formatDateTimeString(item.tanggal)} · ${item.metode}" + (item.noRef?.let { " · $it" } ?: "") + (item.keterangan?.let { " · $it" } ?: ""),
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(formatCurrency(item.jumlah), fontWeight = FontWeight.SemiBold)
                                // When `lunas` is set, the row shows LUNAS instead of the amount
                                // used and what remains.
                                Text(
                                    if (item.lunas) "LUNAS" else "Terpakai ${formatCurrency(item.sudahDigunakan)} · Sisa ${formatCurrency(item.sisa)}",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            IconButton(onClick = OpenEditFormFromMenuAction(item, isEdit, editItem, showFormDialog)) { Icon(Icons.Default.Edit, contentDescription = "Ubah uang muka ${item.supplierKode}") }
                            IconButton(onClick = ShowDeleteConfirmAction(item, showDeleteConfirmId)) { Icon(Icons.Default.Delete, contentDescription = "Hapus uang muka ${item.supplierKode}") }
                        }
                    }
                }
            }
        }
        PesanLayar(pesan.value, tingkat.value, { pesan.value = null }, Modifier.align(Alignment.BottomCenter))
    }

    if (showFormDialog.value) {
        CustomDialog(
            title = if (isEdit.value) "Ubah Uang Muka" else "Uang Muka Baru",
            onConfirm = simpan,
            onDismiss = { showFormDialog.value = false },
            confirmText = "SIMPAN",
        ) {
            CustomExposedDropdown(
                value = selectedSupplier.value?.let { "${it.kode} - ${it.nama.orEmpty()}" }.orEmpty(),
                label = "Supplier",
                options = suppliers.value.map { "${it.kode} - ${it.nama.orEmpty()}" },
                onValueChange = { v -> selectedSupplier.value = suppliers.value.firstOrNull { v.startsWith(it.kode + " - ") } },
                contentDescription = "Pilih supplier",
            )
            // Key events on the amount field pass through `NoRefEnterKeyHandler`, which is built
            // with the reference field's focus requester.
            CustomInput(value = jumlahTeks.value, onValueChange = { jumlahTeks.value = it }, label = "Jumlah", modifier = Modifier.onPreviewKeyEvent(NoRefEnterKeyHandler(focusNoRef)))
            CustomExposedDropdown(value = metode.value, label = "Metode", options = METODE_UANG_MUKA, onValueChange = { metode.value = it })
            CustomInput(
                value = noRef.value, onValueChange = { noRef.value = it }, label = "No. Referensi",
                modifier = Modifier.focusRequester(focusNoRef).onPreviewKeyEvent(KeteranganEnterKeyHandler(focusKeterangan)),
            )
            CustomInput(value = keterangan.value, onValueChange = { keterangan.value = it }, label = "Keterangan", modifier = Modifier.focusRequester(focusKeterangan))
        }
    }
    // The dialog is shown while an id awaits confirmation; dismissing it clears the id.
    if (showDeleteConfirmId.value != null) {
        CustomDialog(
            title = "Hapus uang muka",
            message = "Hapus uang muka ini? Jurnalnya ikut dihapus.",
            onConfirm = {
                scope.launch {
                    try {
                        // The journal goes first, so if removing it throws, the record is kept and
                        // the error is shown.
                        showDeleteConfirmId.value?.let { switcher.uangMukaSupplierRepository.hapusJurnal(it) }
                        deleteUangMukaSupplier(showDeleteConfirmId, dao, list)
                        kabari("Uang muka dihapus", ToastLevel.Success)
                    } catch (e: Exception) {
                        kabari("Gagal menghapus: ${e.message}", ToastLevel.Danger)
                    }
                }
            },
            onDismiss = { showDeleteConfirmId.value = null },
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
}
