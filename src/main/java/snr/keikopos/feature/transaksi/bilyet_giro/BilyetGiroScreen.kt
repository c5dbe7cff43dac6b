/*
 * Lists bilyet giro records with a status filter and totals of giros still in circulation. It lets
 * the user add, edit, cash, reject or delete them directly through the bilyet giro DAO, with no
 * view model. All state lives in remembered mutable states in this composable: the loaded list,
 * the form fields, the id behind each confirmation dialog, and the message shown at the bottom.
 * The reject and delete handlers re-read the full list with dao.selectAllList() after writing.
 * saveBilyetGiro and confirmCairkan are also handed listState along with the other state holders
 * they work on.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.util.DateTimeUtils

/**
 * Bilyet Giro: giro masuk (diterima) dan keluar (diberikan), manual atau dari pembelian/retur.
 * Giro BEREDAR dicairkan (CAIR) atau ditolak (DITOLAK); yang sudah cair/ditolak tidak berpindah lagi.
 */
@Composable
fun BilyetGiroScreen(onBack: () -> Unit) {
    // Looked up once while this composable stays in the composition, and reused by every handler.
    val dao = remember { DatabaseHelper.database.bilyetGiroDao() }
    val scope = rememberCoroutineScope()
    // Single source for the list, the filter and the BEREDAR totals, all of which are recomputed
    // from it on each recomposition.
    val listState = remember { mutableStateOf<List<BilyetGiroEntity>>(emptyList()) }
    // null while adding a new giro; otherwise the entity being edited.
    val editItemState = remember { mutableStateOf<BilyetGiroEntity?>(null) }
    val showFormDialogState = remember { mutableStateOf(false) }
    // When one of these three ids is non-null, its own confirmation dialog is shown for that giro;
    // null hides it.
    val showCairkanConfirmIdState = remember { mutableStateOf<String?>(null) }
    val tolakId = remember { mutableStateOf<String?>(null) }
    val hapusId = remember { mutableStateOf<String?>(null) }
    // SEMUA shows every status; the other values must match BilyetGiroEntity.status exactly.
    val filterStatus = remember { mutableStateOf("SEMUA") }
    val noBgState = remember { mutableStateOf("") }
    val tanggalState = remember { mutableStateOf("") }
    val jatuhTempoState = remember { mutableStateOf("") }
    val nominalTeks = remember { mutableStateOf("") }
    val bankState = remember { mutableStateOf("") }
    val namaPenulisState = remember { mutableStateOf("") }
    // Status and sumber have no form fields. They hold the defaults for a new giro, or the edited
    // entity's values, so editing carries them through unchanged.
    val statusState = remember { mutableStateOf("BEREDAR") }
    val tipeState = remember { mutableStateOf("MASUK") }
    val sumberState = remember { mutableStateOf("MANUAL") }
    val keteranganState = remember { mutableStateOf("") }
    val pesan = remember { mutableStateOf<String?>(null) }
    val tingkat = remember { mutableStateOf(ToastLevel.Success) }
    // Shared by the Bank field and the Enter handler on the nominal field.
    val focusBank = remember { FocusRequester() }
    // Sets message and level together; PesanLayar clears the message through its callback.
    val kabari: (String, ToastLevel) -> Unit = { p, t -> pesan.value = p; tingkat.value = t }

    // Loads once on first composition; after that the list changes only when a handler writes
    // listState.
    LaunchedEffect(Unit) { listState.value = dao.selectAllList() }
    // Fills every form state before showing the dialog, so values from an earlier edit never carry
    // over. For a new giro, both dates default to the first ten characters of the current
    // date-time string, with status BEREDAR, tipe MASUK and sumber MANUAL. For an edit, the
    // nominal is formatted back into input text.
    val bukaForm: (BilyetGiroEntity?) -> Unit = { e ->
        val hariIni = DateTimeUtils.getCurrentDateTimeString().take(10)
        editItemState.value = e
        noBgState.value = e?.noBg.orEmpty()
        tanggalState.value = e?.tanggal ?: hariIni
        jatuhTempoState.value = e?.jatuhTempo ?: hariIni
        nominalTeks.value = e?.let { formatInputNumber(it.nominal) }.orEmpty()
        bankState.value = e?.bank.orEmpty()
        namaPenulisState.value = e?.namaPenulis.orEmpty()
        statusState.value = e?.status ?: "BEREDAR"
        tipeState.value = e?.tipe ?: "MASUK"
        sumberState.value = e?.sumber ?: "MANUAL"
        keteranganState.value = e?.keterangan.orEmpty()
        showFormDialogState.value = true
    }
    // Checks run in order, and only the first failure is reported while the dialog stays open. For
    // example, a blank No. BG with nominal 0 reports only the No. BG message.
    val simpan: () -> Unit = {
        val n = toDoubleLocale(nominalTeks.value)
        when {
            noBgState.value.isBlank() -> kabari("No. BG harus diisi", ToastLevel.Warning)
            n <= 0 -> kabari("Nominal harus lebih dari 0", ToastLevel.Warning)
            bankState.value.isBlank() -> kabari("Bank harus diisi", ToastLevel.Warning)
            else -> scope.launch {
                try {
                    // The state holders themselves are passed, not their values, so saveBilyetGiro
                    // can read the form and update the list and the dialog flag.
                    saveBilyetGiro(
                        n, dao, editItemState, noBgState, tanggalState, jatuhTempoState, bankState, namaPenulisState,
                        statusState, tipeState, sumberState, keteranganState, listState, showFormDialogState,
                    )
                    // Reads noBgState after the save has returned.
                    kabari("Bilyet giro ${noBgState.value} tersimpan", ToastLevel.Success)
                } catch (e: Exception) {
                    // Any exception from the save is shown as a Danger message instead of escaping
                    // the coroutine.
                    kabari("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
                }
            }
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Bilyet Giro", subtitle = "Giro masuk dan keluar", onBack = onBack, actions = { HelpButton("Bilyet Giro") })
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomButton(text = "TAMBAH", onClick = { bukaForm(null) }, fillMaxWidth = false)
                CustomExposedDropdown(
                    value = filterStatus.value, label = "Status", options = listOf("SEMUA", "BEREDAR", "CAIR", "DITOLAK"),
                    onValueChange = { filterStatus.value = it }, modifier = Modifier.width(160.dp),
                )
                // Totals cover all BEREDAR giros, whatever the filter. Example: BEREDAR MASUK
                // 1,000,000 and 500,000 plus a CAIR MASUK 2,000,000 shows masuk 1,500,000 and
                // keluar 0.
                val beredar = listState.value.filter { it.status == "BEREDAR" }
                Text(
                    "Beredar: masuk ${formatCurrency(beredar.filter { it.tipe == "MASUK" }.sumOf { it.nominal })} · " +
                        "keluar ${formatCurrency(beredar.filter { it.tipe == "KELUAR" }.sumOf { it.nominal })}",
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            // A filtered copy for display only; the totals above and the dialog messages below
            // still use the full list.
            val items = listState.value.filter { filterStatus.value == "SEMUA" || it.status == filterStatus.value }
            LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Key and content type come from helper objects given the id selector, a selector
                // returning null, and the filtered list.
                items(items.size, key = BilyetGiroItemKey({ it.id }, items), contentType = BilyetGiroItemContentType({ null }, items)) { i ->
                    val bg = items[i]
                    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            Column(Modifier.weight(1f)) {
                                Text("${bg.noBg} · ${bg.bank} · ${bg.tipe}", fontWeight = FontWeight.SemiBold)
                                Text(
                                    "Tgl ${bg.tanggal.take(10)} · jatuh tempo ${bg.jatuhTempo.take(10)} · ${bg.sumber}" +
                                        (bg.namaPenulis?.let { " · $it" } ?: "") + (bg.keterangan?.let { " · $it" } ?: ""),
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            Text(formatCurrency(bg.nominal), fontWeight = FontWeight.SemiBold)
                            Text(bg.status, style = MaterialTheme.typography.labelMedium)
                            // Cash, reject and edit appear only for BEREDAR giros, so a CAIR or
                            // DITOLAK giro cannot change status again from this screen.
                            if (bg.status == "BEREDAR") {
                                OutlinedButton(onClick = { showCairkanConfirmIdState.value = bg.id }) { Text("CAIRKAN") }
                                OutlinedButton(onClick = { tolakId.value = bg.id }) { Text("TOLAK") }
                                IconButton(onClick = { bukaForm(bg) }) { Icon(Icons.Default.Edit, contentDescription = "Ubah ${bg.noBg}") }
                            }
                            // Delete is offered for every status.
                            IconButton(onClick = { hapusId.value = bg.id }) { Icon(Icons.Default.Delete, contentDescription = "Hapus ${bg.noBg}") }
                        }
                    }
                }
            }
        }
        // Drawn after the Column inside the Box, so it sits above the list at the bottom.
        PesanLayar(pesan.value, tingkat.value, { pesan.value = null }, Modifier.align(Alignment.BottomCenter))
    }

    // Dismiss only hides the dialog; the field states stay until the next bukaForm overwrites
    // them.
    if (showFormDialogState.value) {
        CustomDialog(
            title = if (editItemState.value != null) "Ubah Bilyet Giro" else "Bilyet Giro Baru",
            onConfirm = simpan,
            onDismiss = { showFormDialogState.value = false },
            confirmText = "SIMPAN",
        ) {
            CustomInput(value = noBgState.value, onValueChange = { noBgState.value = it }, label = "No. BG")
            CustomExposedDropdown(value = tipeState.value, label = "Tipe", options = listOf("MASUK", "KELUAR"), onValueChange = { tipeState.value = it })
            CustomDateInput(value = tanggalState.value, onValueChange = { tanggalState.value = it }, label = "Tanggal")
            CustomDateInput(value = jatuhTempoState.value, onValueChange = { jatuhTempoState.value = it }, label = "Jatuh Tempo")
            CustomInput(
                value = nominalTeks.value, onValueChange = { nominalTeks.value = it }, label = "Nominal",
                modifier = Modifier.onPreviewKeyEvent(FocusBankEnterKey(focusBank)),
            )
            CustomInput(value = bankState.value, onValueChange = { bankState.value = it }, label = "Bank", modifier = Modifier.focusRequester(focusBank))
            CustomInput(value = namaPenulisState.value, onValueChange = { namaPenulisState.value = it }, label = "Nama Penulis")
            CustomInput(value = keteranganState.value, onValueChange = { keteranganState.value = it }, label = "Keterangan")
        }
    }
    // The message falls back to an empty number if the id is no longer in the list. confirmCairkan
    // receives the id state, the DAO and the list state, and the success message is shown after it
    // returns.
    showCairkanConfirmIdState.value?.let { id ->
        CustomDialog(
            title = "Cairkan giro",
            message = "Giro ${listState.value.firstOrNull { it.id == id }?.noBg.orEmpty()} sudah cair?",
            onConfirm = { scope.launch { confirmCairkan(showCairkanConfirmIdState, dao, listState); kabari("Giro dicairkan", ToastLevel.Success) } },
            onDismiss = { showCairkanConfirmIdState.value = null },
            confirmText = "CAIRKAN",
        )
    }
    tolakId.value?.let { id ->
        CustomDialog(
            title = "Tolak giro",
            message = "Giro ${listState.value.firstOrNull { it.id == id }?.noBg.orEmpty()} ditolak bank?",
            onConfirm = {
                scope.launch {
                    // Sets the status to DITOLAK with the current time in milliseconds, then
                    // re-reads the list before the dialog closes, so the row loses its action
                    // buttons.
                    dao.updateStatus(id, "DITOLAK", System.currentTimeMillis())
                    listState.value = dao.selectAllList()
                    tolakId.value = null
                    kabari("Giro ditolak", ToastLevel.Warning)
                }
            },
            onDismiss = { tolakId.value = null },
            confirmText = "TOLAK",
            type = DialogType.WARNING,
        )
    }
    hapusId.value?.let { id ->
        CustomDialog(
            title = "Hapus giro",
            message = "Hapus giro ${listState.value.firstOrNull { it.id == id }?.noBg.orEmpty()}?",
            onConfirm = {
                scope.launch {
                    // Calls softDelete with the current time in milliseconds, then re-reads the
                    // list, closes the dialog and reports success.
                    dao.softDelete(id, System.currentTimeMillis())
                    listState.value = dao.selectAllList()
                    hapusId.value = null
                    kabari("Giro dihapus", ToastLevel.Success)
                }
            },
            onDismiss = { hapusId.value = null },
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
}
