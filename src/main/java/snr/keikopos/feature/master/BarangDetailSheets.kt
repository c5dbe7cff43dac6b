/*
 * Three bottom sheets edit the rows that belong to one open barang: variants with their own
 * barcode, price and stock; physical units identified by barcode; and prices for larger packing
 * units. Each sheet keeps its row list and form fields in remembered state, loads rows by
 * barang.kode when first shown, and runs save and delete in a coroutine from its own scope. A save
 * checks the form, builds an entity whose rowVersion is raised above the row it replaces, and
 * resolves barcode or key clashes before the upsert. After every write the sheet triggers a master
 * sync, reloads its list and calls onChanged. Deletes are soft deletes with a raised rowVersion,
 * and only the variant sheet also moves stock, at the location passed in.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.geserStokVarian
import snr.keikopos.db.dao.siapkanUnitUntukDisimpan
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.BarangMultiPriceEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.toModel
import snr.keikopos.services.BackgroundSyncManager

// Lembar VARIAN, UNIT dan MULTI-HARGA dari form barang: daftar baris milik barang yang terbuka,
// form tambah/edit dan konfirmasi hapus. Setiap perubahan memicu [onChanged] supaya daftar barang
// (stok/varian/unit/harga) dimuat ulang, dan sinkron master.

@Composable
private fun LembarDetail(
    judul: String,
    barang: BarangModel,
    onDismiss: () -> Unit,
    snackbarHostState: SnackbarHostState,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The sheet is built with isVisible fixed to true, so whether it shows depends only on whether
    // LembarDetail is composed; onDismiss is wired to both the sheet's own dismissal and the TUTUP
    // button.
    CommonResponsiveSheet(isVisible = true, onDismiss = onDismiss, heightFraction = 0.85f) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A title such as "Varian — BRG01 Kaos" is shown; a null nama leaves only the kode
                // after the dash. The weight pushes the TUTUP button to the right edge.
                Text("$judul — ${barang.kode} ${barang.nama ?: ""}", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                CustomButton(text = "TUTUP", onClick = onDismiss, fillMaxWidth = false, variant = CustomButtonVariant.Neutral)
            }
            HorizontalDivider()
            // The content lambda runs in this Column's ColumnScope, so the sheets can use weight
            // modifiers and inherit the 8dp spacing between their rows.
            content()
            // The snackbar host is placed after the content inside the sheet, so validation and
            // success messages from save and delete appear within the sheet rather than behind it.
            SnackbarHost(snackbarHostState)
        }
    }
}

private fun angka(teks: String): Double? = teks.filter { it.isDigit() || it == '.' }.toDoubleOrNull()

// ── VARIAN ───────────────────────────────────────────────────────────────────

/** Isi satu kartu varian: atribut/nilai, barcode, harga, stok dan tombol edit/hapus. */
@Composable
internal fun BarangVarianSheetCard(
    varian: BarangVarianEntity,
    editIdState: MutableState<String>,
    formAtribut1State: MutableState<String>,
    formNilai1State: MutableState<String>,
    formAtribut2State: MutableState<String>,
    formNilai2State: MutableState<String>,
    formBarcodeState: MutableState<String>,
    formHargaState: MutableState<String>,
    formStokState: MutableState<String>,
    showFormState: MutableState<Boolean>,
    showDeleteConfirmIdState: MutableState<String>,
) {
    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The heading is built from up to two attribute/value pairs. A null nilai1 drops the
            // first part, and a null or blank nilai2 drops the second. Missing attribute names
            // fall back to "Varian" and "Varian 2". For example, atribut1 null, nilai1 "M",
            // atribut2 "Warna" and nilai2 "Merah" give "Varian: M / Warna: Merah".
            val label = listOfNotNull(
                varian.nilai1?.let { "${varian.atribut1 ?: "Varian"}: $it" },
                varian.nilai2?.takeIf { it.isNotBlank() }?.let { "${varian.atribut2 ?: "Varian 2"}: $it" },
            ).joinToString(" / ")
            Text(label, fontWeight = FontWeight.Bold)
            // A missing barcode shows "-", and a missing harga is formatted as 0.
            Text(
                "Barcode ${varian.barcode ?: "-"} · Harga ${formatThousandSeparator(varian.harga ?: 0.0)}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        BadgeBox(text = "Stok ${formatThousandSeparator(varian.stok)}", color = MaterialTheme.colorScheme.secondary)
        // The edit click handler comes from BarangVarianSheetEditInit, which receives this variant
        // together with every form state and the showForm flag owned by BarangVarianSheet.
        CustomIconButton(
            icon = Icons.Default.Edit,
            onClick = BarangVarianSheetEditInit(varian, editIdState, formAtribut1State, formNilai1State, formAtribut2State,
                formNilai2State, formBarcodeState, formHargaState, formStokState, showFormState),
            contentDescription = "Edit varian",
        )
        // The delete button only passes the variant and showDeleteConfirmIdState to
        // BarangVarianSheetDeleteRequest. The soft delete itself runs in BarangVarianSheet's
        // confirmation dialog, which is shown while that id state is non-blank.
        CustomIconButton(
            icon = Icons.Default.Delete,
            onClick = BarangVarianSheetDeleteRequest(varian, showDeleteConfirmIdState),
            contentDescription = "Hapus varian",
            tint = MaterialTheme.colorScheme.error,
        )
    }
}

/** Lembar varian barang [barang]: stok varian yang ditambah/dikurangi dibukukan di [lokasi] form barang. */
@Composable
internal fun BarangVarianSheet(barang: BarangModel, lokasi: String, onDismiss: () -> Unit, onChanged: () -> Unit) {
    // This scope is tied to the sheet's composition, so a save or delete still running is
    // cancelled when the sheet leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val db = DatabaseHelper.database
    // The form fields are kept as strings, so partly typed numbers survive recomposition; they are
    // parsed only on save.
    val daftar = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    // An empty editId means the form adds a new variant. A non-empty id selects the row in daftar
    // that the save replaces.
    val editId = remember { mutableStateOf("") }
    val atribut1 = remember { mutableStateOf("") }
    val nilai1 = remember { mutableStateOf("") }
    val atribut2 = remember { mutableStateOf("") }
    val nilai2 = remember { mutableStateOf("") }
    val barcode = remember { mutableStateOf("") }
    val harga = remember { mutableStateOf("") }
    val stok = remember { mutableStateOf("") }
    val showForm = remember { mutableStateOf(false) }
    // A non-blank hapusId opens the delete confirmation dialog for that variant id.
    val hapusId = remember { mutableStateOf("") }
    // muat replaces the whole list with the variants of barang.kode. It runs on first show and
    // after every save and delete.
    val muat: suspend () -> Unit = { daftar.value = db.barangVarianDao().selectByBarang(barang.kode) }
    // The effect is keyed on barang.kode, so the list reloads if the same sheet instance is shown
    // for another barang.
    LaunchedEffect(barang.kode) { muat() }

    // Resets the form for a new variant. Every field is cleared except atribut1, which keeps its
    // last value, or becomes "Ukuran" when blank, so consecutive entries keep the attribute name.
    val kosongkan = {
        editId.value = ""; atribut1.value = atribut1.value.ifBlank { "Ukuran" }; nilai1.value = ""; atribut2.value = ""
        nilai2.value = ""; barcode.value = ""; harga.value = ""; stok.value = ""
    }
    val simpan: suspend () -> Unit = simpan@{
        // Only nilai1 is required; both attribute names and the second pair are optional.
        if (nilai1.value.isBlank()) { snackbar.showSnackbar("Nilai varian harus diisi"); return@simpan }
        // A blank barcode becomes null, so a variant without a barcode skips both clash checks
        // below.
        val kodeBarcode = barcode.value.trim().ifBlank { null }
        // A variant barcode may not equal any barang kode. If selectByKode finds a barang with
        // that kode, the save stops before anything is written.
        if (kodeBarcode != null && db.barangDao().selectByKode(kodeBarcode) != null) {
            snackbar.showSnackbar("Barcode $kodeBarcode sudah dipakai sebagai kode barang"); return@simpan
        }
        // Editing is detected by finding editId in the loaded list. A new variant, or an id no
        // longer in daftar, yields null and gets a fresh "VR-" id.
        val lama = daftar.value.firstOrNull { it.id == editId.value }
        // hpp is kept from the old row or, for a new variant, copied from the barang. harga falls
        // back to the barang's harga and stok to 0 when the field does not parse. rowVersion is
        // the clock or the old version plus one, whichever is larger: with an old version of 1000,
        // a clock reading of 900 gives 1001 and 2000 gives 2000.
        val masukan = BarangVarianEntity(
            id = lama?.id ?: ("VR-" + UUID.randomUUID()),
            kodeBarang = barang.kode,
            atribut1 = atribut1.value.trim().ifBlank { null },
            nilai1 = nilai1.value.trim(),
            atribut2 = atribut2.value.trim().ifBlank { null },
            nilai2 = nilai2.value.trim().ifBlank { null },
            barcode = kodeBarcode,
            hpp = lama?.hpp ?: barang.hpp,
            harga = angka(harga.value) ?: barang.harga,
            stok = angka(stok.value) ?: 0.0,
            rowVersion = maxOf(System.currentTimeMillis(), (lama?.rowVersion ?: 0L) + 1),
        )
        // Only a variant with a barcode goes through siapkanUpsertBerkunci, keyed on the barcode
        // column of table BarangVarian. Its tandai callback copies the id of the row t it matches
        // and derives the rowVersion with versiSetelahTombstone.
        val siap = if (kodeBarcode == null) masukan else db.siapkanUpsertBerkunci(
            tabel = "BarangVarian",
            kolomKunciAktif = listOf("barcode" to kodeBarcode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        )
        // A null result is reported as the barcode being held by another variant, and nothing is
        // written.
        if (siap == null) { snackbar.showSnackbar("Barcode $kodeBarcode sudah dipakai varian lain"); return@simpan }
        db.barangVarianDao().upsert(siap)
        // Stock moves at lokasi by the difference between the new and old stok. Editing a variant
        // from 5 to 8 passes +3, a new variant with 4 passes +4, and lowering 5 to 2 passes -3.
        // The upsert runs first, so the stock change is only made once the variant row is stored.
        geserStokVarian(barang.kode, lokasi, siap.stok - (lama?.stok ?: 0.0), barang.hpp, db.stockDao())
        // The master sync is triggered only after both the variant and the stock writes.
        BackgroundSyncManager.triggerMasterSync()
        // The list is reloaded, the parent notified and the form reset and closed before the
        // snackbar. showSnackbar suspends until the message is dismissed, so it comes last.
        muat(); onChanged(); kosongkan(); showForm.value = false
        snackbar.showSnackbar("Varian disimpan")
    }

    LembarDetail("Varian", barang, onDismiss, snackbar) {
        // The add button and the form take turns in the same place; the variant list below stays
        // visible in both modes.
        if (!showForm.value) {
            // kosongkan runs before the form opens, so editId is cleared and the save creates a
            // new variant instead of overwriting the last edited one.
            CustomButton(text = "TAMBAH VARIAN", onClick = { kosongkan(); showForm.value = true }, icon = Icons.Default.AddCircle)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(atribut1.value, { atribut1.value = it }, "Atribut 1", Modifier.weight(1f), placeholder = "Ukuran / Warna")
                CustomInput(nilai1.value, { nilai1.value = it }, "Nilai 1", Modifier.weight(1f), placeholder = "M / Merah")
                CustomInput(atribut2.value, { atribut2.value = it }, "Atribut 2", Modifier.weight(1f))
                CustomInput(nilai2.value, { nilai2.value = it }, "Nilai 2", Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(barcode.value, { barcode.value = it }, "Barcode Varian", Modifier.weight(1f))
                // The price field keeps only digits, so separators added by
                // ThousandSeparatorTransformation are never stored and no decimal point can be
                // typed; angka then reads plain digits.
                CustomInput(harga.value, { harga.value = it.filter(Char::isDigit) }, "Harga Varian", Modifier.weight(1f),
                    visualTransformation = ThousandSeparatorTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                CustomInput(stok.value, { stok.value = it.filter(Char::isDigit) }, "Stok Varian", Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // BATAL only hides the form. Field values and editId stay until the next TAMBAH
                // VARIAN clears them through kosongkan.
                CustomButton(text = "BATAL", onClick = { showForm.value = false }, modifier = Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
                // The save runs in the sheet's scope; its validation messages appear in this
                // sheet's snackbar host.
                CustomButton(text = "SIMPAN VARIAN", onClick = { scope.launch { simpan() } }, modifier = Modifier.weight(1f))
            }
        }
        // The list is read once into baris, so count, key and item content all index into the same
        // snapshot.
        val baris = daftar.value
        // The lazy list is given a bounded height of at most 420dp inside the sheet's column.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Items are keyed by variant id through BarangVarianSheetItemKey, and each row's
            // content comes from BarangVarianSheetItem with the same form states the card's edit
            // and delete buttons use.
            items(
                count = baris.size,
                key = BarangVarianSheetItemKey({ v: BarangVarianEntity -> v.id }, baris),
                contentType = BarangVarianSheetContentType({ v: BarangVarianEntity -> BarangVarianSheetNullKey(v) }, baris),
            ) { index ->
                BarangVarianSheetItem(baris, editId, atribut1, nilai1, atribut2, nilai2, barcode, harga, stok, showForm, hapusId).invoke(this, index)
            }
        }
        // The total sums stok over every loaded variant of this barang.
        Text(
            "Total stok varian ${formatThousandSeparator(baris.sumOf { it.stok })}",
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // The dialog is shown while hapusId is non-blank. Confirming copies the id and clears hapusId
    // before launching, so the dialog closes at once.
    if (hapusId.value.isNotBlank()) {
        CustomDialog(
            title = "Hapus Varian?",
            message = "Stok varian ini ikut keluar dari stok induk barang.",
            onConfirm = {
                val id = hapusId.value
                hapusId.value = ""
                scope.launch {
                    // The row is read back from the database before the soft delete, so its stored
                    // stok and rowVersion are used. If the row is gone, stok counts as 0 and the
                    // version starts from the clock.
                    val v = db.barangVarianDao().selectById(id)
                    db.barangVarianDao().softDelete(id, maxOf(System.currentTimeMillis(), (v?.rowVersion ?: 0L) + 1))
                    // The variant's whole stok is removed from lokasi: a variant holding 6 passes
                    // -6. This matches the dialog message about stock leaving the parent barang.
                    geserStokVarian(barang.kode, lokasi, -(v?.stok ?: 0.0), barang.hpp, db.stockDao())
                    BackgroundSyncManager.triggerMasterSync()
                    muat(); onChanged()
                }
            },
            onDismiss = { hapusId.value = "" },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}

// ── UNIT ─────────────────────────────────────────────────────────────────────

/** Isi satu kartu unit: barcode, nama, lokasi, status, harga dan tombol edit/hapus. */
@Composable
internal fun BarangUnitSheetContent(
    unit: BarangUnitEntity,
    editId: MutableState<String?>,
    formBarcode: MutableState<String>,
    formNama: MutableState<String>,
    formStok: MutableState<String>,
    formHarga: MutableState<String>,
    formKodeProduksi: MutableState<String>,
    formLokasi: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>,
) {
    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // The unit barcode is shown in bold as the row's main label.
            Text(unit.barcode, fontWeight = FontWeight.Bold)
            // nama, lokasi and the price are joined with " · ", and blank nama or lokasi are
            // skipped. The price part always has its "Harga" prefix, so it always shows; a unit
            // with empty nama and lokasi "TK" reads "TK · Harga" followed by the formatted price.
            Text(
                listOf(unit.nama, unit.lokasi, "Harga ${formatThousandSeparator(unit.hargaJual)}").filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only the status TERSEDIA gets the primary colour; every other status uses the outline
        // colour.
        BadgeBox(text = unit.status, color = if (unit.status == "TERSEDIA") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline)
        // The edit click handler comes from StartEditAction, which receives this unit, editId,
        // every form state of BarangUnitSheet and its showForm flag.
        CustomIconButton(
            icon = Icons.Default.Edit,
            onClick = StartEditAction(unit, editId, formBarcode, formNama, formStok, formHarga, formKodeProduksi, formLokasi, showForm),
            contentDescription = "Edit unit",
        )
        // The handler from DeleteConfirmAction gets showDeleteConfirmId. BarangUnitSheet shows its
        // confirmation dialog while that state is non-null.
        CustomIconButton(
            icon = Icons.Default.Delete,
            onClick = DeleteConfirmAction(unit, showDeleteConfirmId),
            contentDescription = "Hapus unit",
            tint = MaterialTheme.colorScheme.error,
        )
    }
}

/** Lembar unit barang [barang]: satu baris per unit fisik (IMEI/nomor seri), barcode unik. */
@Composable
internal fun BarangUnitSheet(barang: BarangModel, listLokasi: List<LokasiModel>, lokasiBawaan: String, onDismiss: () -> Unit, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val db = DatabaseHelper.database
    val daftar = remember { mutableStateOf<List<BarangUnitEntity>>(emptyList()) }
    // A null editId means the form adds a new unit.
    val editId = remember { mutableStateOf<String?>(null) }
    val barcode = remember { mutableStateOf("") }
    val nama = remember { mutableStateOf("") }
    // Qty starts at "1" and is reset to "1" by kosongkan.
    val stok = remember { mutableStateOf("1") }
    val harga = remember { mutableStateOf("") }
    val kodeProduksi = remember { mutableStateOf("") }
    // The location starts at lokasiBawaan; the user can pick another code from listLokasi.
    val lokasi = remember { mutableStateOf(lokasiBawaan) }
    val showForm = remember { mutableStateOf(false) }
    val hapusId = remember { mutableStateOf<String?>(null) }
    val muat: suspend () -> Unit = { daftar.value = db.barangUnitDao().selectByBarang(barang.kode) }
    LaunchedEffect(barang.kode) { muat() }

    // Prepares the form for a new unit. nama and harga are copied from the barang, with harga cut
    // to a whole-number string (12500.75 becomes "12500"). lokasi keeps the last choice unless it
    // is blank, in which case it falls back to lokasiBawaan.
    val kosongkan = {
        editId.value = null; barcode.value = ""; nama.value = barang.nama ?: ""; stok.value = "1"
        harga.value = barang.harga?.toLong()?.toString() ?: ""; kodeProduksi.value = ""
        lokasi.value = lokasi.value.ifBlank { lokasiBawaan }
    }
    val simpan: suspend () -> Unit = simpan@{
        // The trimmed barcode is required; the other fields have fallbacks.
        val kode = barcode.value.trim()
        if (kode.isEmpty()) { snackbar.showSnackbar("Barcode unit harus diisi"); return@simpan }
        // Editing is detected by looking up editId in the loaded list. No match means a new unit
        // with a fresh "UN-" id.
        val lama = daftar.value.firstOrNull { it.id == editId.value }
        // A new unit starts as TERSEDIA with an empty noTrxBeli, and its hpp comes from the barang
        // or 0. An edit keeps status, noTrxBeli and hpp from the loaded row. An unparsed qty
        // becomes 1 and an unparsed price becomes 0. rowVersion uses the same
        // larger-of-clock-or-old-plus-one rule as the variant sheet.
        val unit = BarangUnitEntity(
            id = lama?.id ?: ("UN-" + UUID.randomUUID()),
            kodeBarang = barang.kode,
            barcode = kode,
            nama = nama.value.trim(),
            stok = angka(stok.value) ?: 1.0,
            hpp = lama?.hpp ?: (barang.hpp ?: 0.0),
            hargaJual = angka(harga.value) ?: 0.0,
            kodeProduksi = kodeProduksi.value.trim(),
            lokasi = lokasi.value,
            status = lama?.status ?: "TERSEDIA",
            noTrxBeli = lama?.noTrxBeli ?: "",
            rowVersion = maxOf(System.currentTimeMillis(), (lama?.rowVersion ?: 0L) + 1),
        )
        // siapkanUnitUntukDisimpan prepares the row before the upsert. A null result is reported
        // as the barcode being used by another unit, and nothing is written.
        val siap = db.barangUnitDao().siapkanUnitUntukDisimpan(unit)
        if (siap == null) { snackbar.showSnackbar("Barcode $kode sudah dipakai unit lain"); return@simpan }
        db.barangUnitDao().upsert(siap)
        BackgroundSyncManager.triggerMasterSync()
        // The order is the same as in the variant save: reload, notify, reset and close, then a
        // snackbar that suspends until dismissed. No stock is moved here.
        muat(); onChanged(); kosongkan(); showForm.value = false
        snackbar.showSnackbar("Unit disimpan")
    }

    LembarDetail("Unit", barang, onDismiss, snackbar) {
        if (!showForm.value) {
            CustomButton(text = "TAMBAH UNIT", onClick = { kosongkan(); showForm.value = true }, icon = Icons.Default.AddCircle)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(barcode.value, { barcode.value = it }, "Barcode / IMEI", Modifier.weight(1.4f))
                CustomInput(nama.value, { nama.value = it }, "Nama Unit", Modifier.weight(1.4f))
                CustomInput(kodeProduksi.value, { kodeProduksi.value = it }, "Kode Produksi", Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Qty keeps only digits. A cleared field parses to null and is saved as 1.
                CustomInput(stok.value, { stok.value = it.filter(Char::isDigit) }, "Qty", Modifier.weight(0.6f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                CustomInput(harga.value, { harga.value = it.filter(Char::isDigit) }, "Harga Jual", Modifier.weight(1f),
                    visualTransformation = ThousandSeparatorTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // buka is remembered inside the form branch, so the location menu starts closed
                // each time the form reopens.
                val buka = remember { mutableStateOf(false) }
                // The location input is read-only; only the location codes from listLokasi can be
                // chosen, through the dropdown menu.
                CustomSuggestDropdown(
                    value = lokasi.value, onValueChange = { lokasi.value = it }, label = "Lokasi",
                    items = listLokasi.map { it.kode }, isExpanded = buka.value, onExpandedChange = { buka.value = it },
                    modifier = Modifier.weight(1f),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomButton(text = "BATAL", onClick = { showForm.value = false }, modifier = Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
                CustomButton(text = "SIMPAN UNIT", onClick = { scope.launch { simpan() } }, modifier = Modifier.weight(1f))
            }
        }
        val baris = daftar.value
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The item content builder receives the list snapshot and all form states, and each
            // item is keyed by unit id.
            val isi = BarangUnitItemContent(baris, editId, barcode, nama, stok, harga, kodeProduksi, lokasi, showForm, hapusId)
            items(count = baris.size, key = { baris[it].id }) { index -> isi(this, index) }
        }
        // Only units whose status is exactly TERSEDIA are counted.
        Text("${baris.count { it.status == "TERSEDIA" }} unit tersedia", style = MaterialTheme.typography.labelSmall)
    }

    // The dialog is shown while hapusId holds an id. The message looks up the barcode in the
    // loaded list and shows it blank if the unit is not there.
    hapusId.value?.let { id ->
        CustomDialog(
            title = "Hapus Unit?",
            message = "Unit ${daftar.value.firstOrNull { it.id == id }?.barcode ?: ""} dihapus dari daftar unit barang ini.",
            onConfirm = {
                hapusId.value = null
                scope.launch {
                    // This sheet takes the unit from the loaded list rather than the database, and
                    // its delete moves no stock; an id missing from the list gets a version from
                    // the clock.
                    val u = daftar.value.firstOrNull { it.id == id }
                    db.barangUnitDao().softDelete(id, maxOf(System.currentTimeMillis(), (u?.rowVersion ?: 0L) + 1))
                    BackgroundSyncManager.triggerMasterSync()
                    muat(); onChanged()
                }
            },
            onDismiss = { hapusId.value = null },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}

// ── MULTI-HARGA ──────────────────────────────────────────────────────────────

/** Lembar harga per satuan lain barang [barang] (mis. BOX isi 12); satuan dasar tidak boleh dipakai. */
@Composable
internal fun BarangMultiPriceSheet(barang: BarangModel, onDismiss: () -> Unit, onChanged: () -> Unit) {
    val scope: CoroutineScope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val db = DatabaseHelper.database
    // Rows are kept as BarangMultiPriceModel, converted with toModel when loaded.
    val daftar = remember { mutableStateOf<List<BarangMultiPriceModel>>(emptyList()) }
    // The form has no edit id: saving a satuan that already exists for this barang overwrites that
    // row.
    val satuan = remember { mutableStateOf("") }
    val qty = remember { mutableStateOf("") }
    val harga = remember { mutableStateOf("") }
    val barcode = remember { mutableStateOf("") }
    val muat: suspend () -> Unit = { daftar.value = db.barangMultiPriceDao().selectByBarang(barang.kode).map { it.toModel() } }
    LaunchedEffect(barang.kode) { muat() }

    val simpanMultiPrice: suspend () -> Unit = simpan@{
        // satuan is trimmed and uppercased, so "box " and "BOX" are the same unit.
        val sat = satuan.value.trim().uppercase()
        // isi must be above zero. Because the qty field keeps only digits, any value that passes
        // is a whole number of at least 1.
        val isi = angka(qty.value) ?: 0.0
        if (sat.isEmpty() || isi <= 0.0) { snackbar.showSnackbar("Satuan dan isi (qty) harus diisi"); return@simpan }
        // The barang's own base unit is rejected regardless of case. A null base unit compares
        // against an empty text, which the non-empty sat never equals.
        if (sat.equals(barang.satuan ?: "", ignoreCase = true)) {
            snackbar.showSnackbar("$sat adalah satuan dasar barang — pakai satuan lain"); return@simpan
        }
        // harga and hargaGab both come from the same price field and are null when it is blank.
        // Each attempt starts with a fresh "MP-" id and the clock as its version.
        val masukan = BarangMultiPriceEntity(
            id = "MP-" + UUID.randomUUID(),
            satuan = sat,
            kode = barang.kode,
            qty = isi,
            harga = angka(harga.value),
            hargaGab = angka(harga.value),
            barcode = barcode.value.trim().ifBlank { null },
            rowVersion = System.currentTimeMillis(),
        )
        // An existing row with this satuan is looked up fresh from the database rather than from
        // daftar. The exact comparison matches rows saved by this sheet, because they are stored
        // uppercased.
        val lama = db.barangMultiPriceDao().selectByBarang(barang.kode).firstOrNull { it.satuan == sat }
        // An existing row keeps its id, and its version goes above the old one. Otherwise
        // siapkanUpsertBerkunci is keyed on kode and satuan, and its tandai callback takes the
        // matched row's id. When that helper returns null, the new row is stored as built.
        val siap = if (lama != null) masukan.copy(id = lama.id, rowVersion = maxOf(masukan.rowVersion, lama.rowVersion + 1))
        else db.siapkanUpsertBerkunci(
            tabel = "BarangMultiPrice",
            kolomKunciAktif = listOf("kode" to barang.kode, "satuan" to sat),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        ) ?: masukan
        db.barangMultiPriceDao().upsert(siap)
        BackgroundSyncManager.triggerMasterSync()
        muat(); onChanged()
        // Unlike the other sheets, the form stays open and is just emptied for the next packing
        // unit.
        satuan.value = ""; qty.value = ""; harga.value = ""; barcode.value = ""
        snackbar.showSnackbar("Harga $sat disimpan")
    }
    // Deletion is a soft delete whose version is the clock or the model's rowVersion plus one,
    // whichever is larger, followed by sync, reload and onChanged.
    val deleteMultiPrice: suspend (BarangMultiPriceModel) -> Unit = { item ->
        db.barangMultiPriceDao().softDelete(item.id, maxOf(System.currentTimeMillis(), item.rowVersion + 1))
        BackgroundSyncManager.triggerMasterSync()
        muat(); onChanged()
    }
    // The save lambda is wrapped once by SaveMultiPriceAction, and the button invokes that
    // wrapper.
    val simpanAksi = remember { SaveMultiPriceAction(simpanMultiPrice) }

    LembarDetail("Multi-Harga", barang, onDismiss, snackbar) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(satuan.value, { satuan.value = it }, "Satuan", Modifier.weight(1f), placeholder = "BOX")
            // The qty label names the base unit the count is expressed in, so a BOX of 12 reads as
            // 12 base units.
            CustomInput(qty.value, { qty.value = it.filter(Char::isDigit) }, "Isi (${barang.satuan ?: "unit dasar"})", Modifier.weight(1f),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            CustomInput(harga.value, { harga.value = it.filter(Char::isDigit) }, "Harga", Modifier.weight(1f),
                visualTransformation = ThousandSeparatorTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            CustomInput(barcode.value, { barcode.value = it }, "Barcode", Modifier.weight(1f))
        }
        CustomButton(text = "SIMPAN HARGA", onClick = { scope.launch { simpanAksi() } }, icon = Icons.Default.AddCircle)
        Spacer(Modifier.height(4.dp))
        // The price list is given a bounded height of at most 360dp.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 360.dp)) {
            items(daftar.value, key = { it.id }) { item ->
                Card(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    Row(Modifier.fillMaxWidth().padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Each row reads like "BOX = 12 PCS", with the quantity formatted and the
                        // barang's base unit after it.
                        Text("${item.satuan} = ${formatThousandSeparator(item.qty)} ${barang.satuan ?: ""}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // A null harga is shown as a formatted 0.
                        Text(formatThousandSeparator(item.harga ?: 0.0), Modifier.padding(horizontal = 8.dp))
                        // The delete click is built by DeleteMultiPriceClick from the sheet scope,
                        // the delete lambda and this item; this sheet shows no confirmation dialog
                        // of its own.
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            onClick = DeleteMultiPriceClick(scope, deleteMultiPrice, item),
                            contentDescription = "Hapus harga ${item.satuan}",
                            tint = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        }
    }
}
