/*
 * Runs the prescription screen: a status-filtered list of prescriptions, a form for new ones, and
 * a detail dialog. The detail dialog changes status, creates iterations and prints labels.
 * ResepViewModel is created once per composition, loads the list on entry and is disposed on exit.
 * All list and detail state is read from vm.state. The form hands a ResepFormResult to
 * simpanResep, which validates it and writes the head and then the detail rows. After a successful
 * save the list is reloaded. Messages go through one snackbar, whose colour comes from a level
 * variable that is set just before each message.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.nomorResepBerikutnya
import snr.keikopos.db.entities.ResepDetailEntity
import snr.keikopos.db.entities.ResepHeadEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.KeikoIcons
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.util.DateTimeUtils

/** Resep dokter: daftar per status, resep baru dengan obat dan aturan pakai, etiket ke printer. */
@Composable
fun ResepScreen(onBack: () -> Unit) {
    // The view model survives recomposition. The DisposableEffect below releases it when the
    // screen leaves composition.
    val vm = remember { ResepViewModel() }
    DisposableEffect(vm) { onDispose { vm.dispose() } }
    // Keyed on vm, so the list loads once when the screen opens, not on every recomposition.
    LaunchedEffect(vm) { vm.loadResepList() }
    val s = vm.state
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // The snackbar carries only text, so the colour level is kept beside it and set by pesan
    // before each message is shown.
    var level by remember { mutableStateOf(ToastLevel.Info) }
    val pesan: (String, ToastLevel) -> Unit = { m, l -> level = l; scope.launch { snackbar.showSnackbar(m) } }
    var form by remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            CommonTopAppBar(title = "Resep", subtitle = "Resep dokter & etiket", onBack = onBack) {
                CustomButton(text = "Resep Baru", onClick = { form = true }, fillMaxWidth = false)
            }
            // "Semua" is sent as a null filter, and a null filter is shown as "Semua".
            CustomExposedDropdown(value = s.filterStatus ?: "Semua", label = "Status", options = listOf("Semua", "AKTIF", "SELESAI", "BATAL"),
                onValueChange = { vm.filterByStatus(it.takeIf { v -> v != "Semua" }) }, modifier = Modifier.width(200.dp))
            // While loading, the empty message is held back so it does not flash before the data
            // arrives.
            if (!s.isLoading && s.filteredList.isEmpty()) Text("Belum ada resep.", Modifier.padding(16.dp))
            LazyColumn(Modifier.fillMaxSize().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // baris is called once per index with the lazy item scope.
                val baris = ResepItemContent(s.filteredList, vm)
                // Rows are keyed by resep id, so a resep keeps its row when the filter changes.
                items(s.filteredList.size, key = { s.filteredList[it].id }) { i -> baris(this, i) }
            }
        }
        Box(Modifier.align(Alignment.BottomCenter)) { SnackbarHost(snackbar) { CustomToastSnackbar(it, level) } }
    }

    // On a failed save the form stays open with its entries and a warning is shown. On success the
    // form closes and the list reloads.
    if (form) {
        FormResep(onDismiss = { form = false }) { hasil ->
            scope.launch {
                val pesanGagal = simpanResep(hasil)
                if (pesanGagal == null) { form = false; vm.loadResepList(); pesan("Resep ${hasil.noResep} tersimpan", ToastLevel.Success) }
                else pesan(pesanGagal, ToastLevel.Warning)
            }
        }
    }
    val head = s.selectedHead
    // The dialog needs both the show flag and a selected head.
    if (s.showDetail && head != null) {
        CustomDialog(title = "Resep ${head.noResep}", confirmText = "Cetak Etiket", dismissText = "Tutup",
            onConfirm = {
                scope.launch {
                    // A null label means the prescription has no medicine lines. Only a warning is
                    // shown and nothing is sent to the printer.
                    val etiket = vm.generateEtiket(head.noResep)
                    if (etiket == null) { pesan("Resep tanpa obat", ToastLevel.Warning); return@launch }
                    // Exceptions thrown by the printer call become a Danger toast instead of
                    // reaching the coroutine.
                    runCatching { ReceiptService().cetakEtiket(head.noResep, etiket) }
                        .onSuccess { pesan("Etiket dikirim ke printer", ToastLevel.Success) }
                        .onFailure { pesan(it.message ?: "Gagal cetak etiket", ToastLevel.Danger) }
                }
            },
            onDismiss = { vm.closeDetail() }) {
            // Age appears in parentheses only when present. The doctor's SIP line below follows
            // the same pattern.
            Text("Pasien: ${head.namaPasien ?: "-"} ${head.umurPasien?.let { "($it)" } ?: ""}")
            Text("Dokter: ${head.namaDokter ?: "-"} ${head.sipDokter?.let { "SIP $it" } ?: ""}")
            // Quantities print with no decimals, so 1.5 shows as 2. The usage text is rebuilt from
            // the stored usage fields.
            s.selectedDetails.forEach { d ->
                Text("• ${d.namaBarang ?: d.kodeBarang} ${"%.0f".format(d.qty)} ${d.satuan ?: ""} — " +
                    gabungSignatura(SignaturaParsed(d.frekuensi, d.dosisPerMinum, d.waktuMinum, d.keteranganMinum)))
            }
            Row {
                // Finish and cancel are offered only while the status is AKTIF.
                if (head.status == "AKTIF") {
                    TextButton(onClick = { vm.updateStatus(head.noResep, "SELESAI") }) { Text("Selesai") }
                    TextButton(onClick = { vm.updateStatus(head.noResep, "BATAL") }) { Text("Batalkan") }
                }
                // The iteration button shows only while iter is below maxIter, so a maxIter of 0
                // hides it. The callback receives the new number, or null on failure.
                if (head.iter < head.maxIter) TextButton(onClick = { vm.copyResepAsIter(head.noResep) { no -> pesan(if (no != null) "Iterasi baru dibuat: $no" else "Gagal membuat iterasi", ToastLevel.Info) } }) { Text("Iterasi") }
            }
        }
    }
}

/** Simpan resep dari form; null bila tersimpan, selain itu alasan penolakan. */
internal suspend fun simpanResep(hasil: ResepFormResult): String? {
    // Both checks return before any write, so a rejected form leaves the database untouched.
    if (hasil.namaPasien.isNullOrBlank()) return "Nama pasien wajib diisi"
    if (hasil.details.isEmpty()) return "Resep belum berisi obat"
    val db = DatabaseHelper.database
    // Every save generates a fresh random id and stamps today's ISO date. The iteration counts are
    // taken from the form.
    db.resepHeadDao().upsert(ResepHeadEntity(
        id = UUID.randomUUID().toString(), noResep = hasil.noResep, tglResep = LocalDate.now().toString(),
        namaDokter = hasil.namaDokter, sipDokter = hasil.sipDokter, namaPasien = hasil.namaPasien, umurPasien = hasil.umurPasien,
        iter = hasil.iter, maxIter = hasil.maxIter, createdAt = DateTimeUtils.getCurrentDateTimeString(),
    ))
    // The detail rows are written after their head, in one call.
    db.resepDetailDao().upsert(hasil.details)
    return null
}

@Composable
private fun FormResep(onDismiss: () -> Unit, onSimpan: (ResepFormResult) -> Unit) {
    // Starts empty and is filled once by the LaunchedEffect. Until then the dialog title shows no
    // number.
    var noResep by remember { mutableStateOf("") }
    // Asks for the next number using today's date without dashes.
    LaunchedEffect(Unit) { noResep = DatabaseHelper.database.resepHeadDao().nomorResepBerikutnya(LocalDate.now().toString().replace("-", "")) }
    var dokter by remember { mutableStateOf("") }
    var sip by remember { mutableStateOf("") }
    var pasien by remember { mutableStateOf("") }
    var umur by remember { mutableStateOf("") }
    // Edited as text. A non-numeric value counts as 0 on save.
    var maxIter by remember { mutableStateOf("0") }
    // The MutableState object is kept as well as the delegate, so applyAturanPakai can update the
    // row after its asynchronous lookup.
    val obatState = remember { mutableStateOf(listOf(ResepItemUi())) }
    var obat by obatState
    // Baris obat yang sedang dipilihkan barangnya lewat pencari barang (null: pencari tertutup).
    var cariObat by remember { mutableStateOf<Int?>(null) }
    // Teks jumlah yang sedang diketik per baris obat, agar angka pecahan tidak terpotong saat diketik.
    val qtyTeks = remember { mutableStateMapOf<Int, String>() }
    val scope = rememberCoroutineScope()
    val repoBarang = LocalRepositorySwitcher.current.barangRepository
    // On confirm, rows with neither a name nor a code are dropped, and urutan is renumbered from 1
    // over the rows that remain. qtyDilayani starts equal to qty, and a new prescription always
    // has iter 0.
    CustomDialog(
        title = "Resep Baru $noResep", confirmText = "Simpan", onDismiss = onDismiss,
        onConfirm = {
            val detail = obat.filter { it.namaBarang.isNotBlank() || it.kodeBarang.isNotBlank() }.mapIndexed { i, o ->
                ResepDetailEntity(
                    id = UUID.randomUUID().toString(), noResep = noResep, urutan = i + 1, kodeBarang = o.kodeBarang,
                    namaBarang = o.namaBarang.ifBlank { null }, qty = o.qty, qtyDilayani = o.qty, satuan = o.satuan,
                    frekuensi = o.frekuensi, dosisPerMinum = o.dosisPerMinum, waktuMinum = o.waktuMinum, keteranganMinum = o.keteranganMinum,
                )
            }
            onSimpan(ResepFormResult(noResep, dokter.ifBlank { null }, sip.ifBlank { null }, pasien.ifBlank { null }, umur.ifBlank { null },
                0, maxIter.toIntOrNull() ?: 0, detail))
        },
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = dokter, onValueChange = { dokter = it }, label = "Dokter", modifier = Modifier.weight(1f))
            CustomInput(value = sip, onValueChange = { sip = it }, label = "SIP", modifier = Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = pasien, onValueChange = { pasien = it }, label = "Pasien", modifier = Modifier.weight(1f))
            CustomInput(value = umur, onValueChange = { umur = it }, label = "Umur", modifier = Modifier.width(90.dp))
            CustomInput(value = maxIter, onValueChange = { maxIter = it }, label = "Iter", modifier = Modifier.width(80.dp))
        }
        obat.forEachIndexed { i, o ->
            fun ubah(f: ResepItemUi.() -> ResepItemUi) { obat = obat.toMutableList().also { it[i] = it[i].f() } }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CustomInput(value = o.namaBarang, onValueChange = { v -> ubah { copy(namaBarang = v) } }, label = "Obat ${i + 1}", modifier = Modifier.weight(1f),
                    trailingIcon = { CustomIconButton(icon = KeikoIcons.Search, onClick = { cariObat = i }, contentDescription = "Cari obat ${i + 1}") })
                // Typed text is shown only while it parses to the row's current qty; otherwise qty
                // is shown with no decimals. For example, "1." parses to 1.0, equal to qty 1.0, so
                // the dot stays while the user types "1.5".
                CustomInput(value = qtyTeks[i]?.takeIf { (it.toDoubleOrNull() ?: 0.0) == o.qty } ?: "%.0f".format(o.qty), onValueChange = { v -> qtyTeks[i] = v; ubah { copy(qty = v.toDoubleOrNull() ?: 0.0) } }, label = "Jml ${i + 1}", modifier = Modifier.width(80.dp))
                CustomInput(value = o.frekuensi.orEmpty(), onValueChange = { v -> ubah { copy(frekuensi = v.ifBlank { null }) } }, label = "Aturan ${i + 1}", modifier = Modifier.width(110.dp))
                CustomInput(value = o.waktuMinum.orEmpty(), onValueChange = { v -> ubah { copy(waktuMinum = v.ifBlank { null }) } }, label = "Waktu ${i + 1}", modifier = Modifier.width(140.dp))
            }
        }
        // Adds an empty row whose idx is one past the current row count.
        TextButton(onClick = { obat = obat + ResepItemUi(idx = obat.size + 1) }) { Text("+ Obat") }
    }
    // Obat dari master barang: kode, nama dan satuannya, lalu aturan pakai dari data farmasinya.
    FindBarangModal(visible = cariObat != null, onClose = { cariObat = null }, onSelect = { b ->
        val i = cariObat ?: return@FindBarangModal
        obat = obat.toMutableList().also { it[i] = it[i].copy(kodeBarang = b.kode, namaBarang = b.nama.orEmpty(), satuan = b.satuan) }
        scope.launch { applyAturanPakai(repoBarang, b, obatState, i) }
    })
}

/** Satu resep di daftar: nomor, status (bisa diganti), pasien, dokter, tanggal dan iterasi. */
@Composable
internal fun ResepCard(r: ResepHeadEntity, onClick: () -> Unit, onStatusChange: (String) -> Unit) {
    // Clicking the card calls onClick.
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp, onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(r.noResep, fontWeight = FontWeight.Bold)
            BadgeBox(text = r.status, color = MaterialTheme.colorScheme.primary)
            // Missing patient or doctor shows "-". A doctor name that does not already start with
            // "dr" or "drg" followed by a dot or space, in any case, gets "dr. " in front.
            Text("${r.namaPasien ?: "-"} · ${r.namaDokter?.trim()?.let { if (Regex("^drg?[.\\s]", RegexOption.IGNORE_CASE).containsMatchIn(it)) it else "dr. $it" } ?: "-"} · ${r.tglResep ?: ""}", Modifier.weight(1f))
            // The iteration counter is shown only for prescriptions that allow iterations.
            if (r.maxIter > 0) Text("iter ${r.iter}/${r.maxIter}", style = MaterialTheme.typography.bodySmall)
            // onStatusChange fires only when a status different from the current one is picked.
            CustomExposedDropdown(value = r.status, label = "Status", options = listOf("AKTIF", "SELESAI", "BATAL"),
                onValueChange = { if (it != r.status) onStatusChange(it) }, modifier = Modifier.width(150.dp))
        }
    }
}
