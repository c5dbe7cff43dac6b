/*
 * Shared Compose building blocks for the money-document screens. FormKas lays out the document
 * entry rows above a history slot supplied by the caller, such as RiwayatDokumen. RiwayatDokumen
 * shows BarisRiwayat rows in a paged desktop grid with a date filter, search and delete
 * confirmation. InputAngka keeps the typed amount text per document. PesanLayar turns a one-shot
 * message from state into a snackbar and clears it through consume. DialogOtorisasi shows the user
 * picker and password field of an AuthState.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.CariAkun
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale

/** Satu baris riwayat dokumen uang (kas, biaya, uang muka) di grid riwayat. */
internal data class BarisRiwayat(val id: String, val noTrx: String, val tanggal: String, val pihak: String, val jumlah: Double, val keterangan: String, val status: String = "")

/** Riwayat dokumen uang per periode: filter tanggal, pencarian, grid dengan ubah/hapus, halaman. */
@Composable
internal fun RiwayatDokumen(
    judulPihak: String,
    baris: List<BarisRiwayat>,
    totalSum: Double,
    filter: String,
    filterOptions: List<String>,
    startDate: String,
    endDate: String,
    searchTerm: String,
    currentPage: Int,
    totalPages: Int,
    onFilter: (String) -> Unit,
    onStart: (String) -> Unit,
    onEnd: (String) -> Unit,
    onSearch: (String) -> Unit,
    onPage: (Int) -> Unit,
    onUbah: ((String) -> Unit)?,
    onHapus: (String) -> Unit,
    modifier: Modifier,
) {
    /**
     * Row awaiting delete confirmation. It is kept locally so the caller's onHapus fires only
     * after the dialog is confirmed.
     */
    var konfirmasiHapus by remember { mutableStateOf<BarisRiwayat?>(null) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Riwayat", fontWeight = FontWeight.SemiBold)
            CustomExposedDropdown(value = filter, options = filterOptions, onValueChange = onFilter, modifier = Modifier.width(150.dp))
            // Date inputs appear only for the 'Custom' filter label.
            if (filter == "Custom") {
                CustomDateInput(value = startDate, onValueChange = onStart, label = "Dari", modifier = Modifier.width(150.dp))
                CustomDateInput(value = endDate, onValueChange = onEnd, label = "Sampai", modifier = Modifier.width(150.dp))
            }
            CustomInput(value = searchTerm, onValueChange = onSearch, placeholder = "Cari no / $judulPihak / keterangan", modifier = Modifier.weight(1f))
            // CARI reloads from page one, which is what applies a newly typed search term.
            OutlinedButton(onClick = { onPage(1) }) { Text("CARI") }
        }
        // The Status column is added only when some row has a non-empty status; rows built without
        // a status keep the default empty string.
        val kolom = listOf(
            DataGridColumn("noTrx", "No. Transaksi", 1.3f),
            DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
            DataGridColumn("pihak", judulPihak, 1.6f),
            DataGridColumn("jumlah", "Jumlah", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
            DataGridColumn("keterangan", "Keterangan", 1.4f),
        ) + if (baris.any { it.status.isNotEmpty() }) listOf(DataGridColumn("status", "Status", 0.8f, DataGridAlign.TENGAH)) else emptyList()
        // The grid state is rebuilt when the column count changes, that is, when the Status column
        // appears or disappears. nilaiUntuk maps each column key to its display text, and for
        // jumlah it also passes the raw number alongside the formatted currency.
        val grid = remember(kolom.size) {
            DataGridState<BarisRiwayat>(kolom, idBaris = { it.id }, nilaiUntuk = { b, k ->
                when (k) {
                    "noTrx" -> DataGridNilai(b.noTrx)
                    "tanggal" -> DataGridNilai(formatDateTimeString(b.tanggal))
                    "pihak" -> DataGridNilai(b.pihak)
                    "jumlah" -> DataGridNilai(formatCurrency(b.jumlah), b.jumlah)
                    "keterangan" -> DataGridNilai(b.keterangan)
                    "status" -> DataGridNilai(b.status)
                    else -> DataGridNilai("")
                }
            })
        }
        // A null onUbah hides the edit button; delete always asks first through konfirmasiHapus.
        DesktopDataGrid(
            state = grid,
            rows = baris,
            modifier = Modifier.fillMaxWidth().weight(1f),
            kosongJudul = "Belum ada transaksi di periode ini",
            aksiBaris = { b ->
                if (onUbah != null) IconButton(onClick = { onUbah(b.id) }) { Icon(Icons.Default.Edit, contentDescription = "Ubah ${b.noTrx}") }
                IconButton(onClick = { konfirmasiHapus = b }) { Icon(Icons.Default.Delete, contentDescription = "Hapus ${b.noTrx}") }
            },
            lebarAksi = DesktopMetrics.ctlH * 4,
        )
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Previous and next are disabled on the first and last page, so these buttons never
            // ask onPage for a page below 1 or past totalPages.
            OutlinedButton(onClick = { onPage(currentPage - 1) }, enabled = currentPage > 1) { Text("‹") }
            Text("Hal. $currentPage / $totalPages · Total ${formatCurrency(totalSum)}", style = MaterialTheme.typography.labelMedium)
            OutlinedButton(onClick = { onPage(currentPage + 1) }, enabled = currentPage < totalPages) { Text("›") }
        }
    }
    konfirmasiHapus?.let { b ->
        CustomDialog(
            title = "Hapus transaksi",
            message = "Hapus ${b.noTrx} (${formatCurrency(b.jumlah)})? Jurnalnya ikut dihapus.",
            onConfirm = { konfirmasiHapus = null; onHapus(b.id) },
            onDismiss = { konfirmasiHapus = null },
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
}

/** Isian angka yang teksnya mengikuti [nilai] saat dokumen berganti ([kunci]). */
@Composable
internal fun InputAngka(kunci: Any, nilai: Double, label: String, onChange: (Double) -> Unit, modifier: Modifier) {
    var teks by remember(kunci) { mutableStateOf(if (nilai == 0.0) "" else formatInputNumber(nilai)) }
    CustomInput(value = teks, onValueChange = { teks = it; onChange(toDoubleLocale(it)) }, label = label, modifier = modifier)
}

/** Toast layar (snackbar) dari pesan state; [consume] mengosongkan pesannya. */
@Composable
internal fun PesanLayar(pesan: String?, level: ToastLevel, consume: () -> Unit, modifier: Modifier) {
    // Each PesanLayar has its own snackbar host state, so each screen using it queues its own
    // toasts.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    LaunchedEffect(pesan) {
        val p = pesan ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed, so it runs in a separate
        // coroutine and consume() is called at once. Clearing the message lets the same text
        // trigger the effect again later.
        scope.launch { snackbar.showSnackbar(p) }
        consume()
    }
    // The level passed at render time sets the snackbar's style.
    SnackbarHost(snackbar, modifier) { data -> CustomToastSnackbar(data, level) }
}

/** Dialog otorisasi user berhak Editing. */
@Composable
internal fun DialogOtorisasi(auth: AuthState, onUser: (UserEntity) -> Unit, onPassword: (String) -> Unit, onConfirm: () -> Unit, onClose: () -> Unit) {
    // Nothing is drawn while isAuthVisible is false.
    if (!auth.isAuthVisible) return
    CustomDialog(
        title = "Otorisasi",
        message = if (auth.authUsers.isEmpty()) "Tidak ada user yang berhak mengubah data." else "Pilih user yang berhak lalu isi password-nya.",
        onConfirm = onConfirm,
        onDismiss = onClose,
        confirmText = "OTORISASI",
    ) {
        // Each user is a text line marked filled or hollow by comparing its id with
        // selectedAuthUser; clicking a line selects that user.
        auth.authUsers.forEach { u ->
            Text((if (u.id == auth.selectedAuthUser?.id) "● " else "○ ") + u.userName, Modifier.fillMaxWidth().clickable { onUser(u) }.padding(vertical = 4.dp))
        }
        CustomInput(value = auth.authPasswordInput, onValueChange = onPassword, label = "Password", isPassword = true)
        // Shown only while authErrorMessage is set, as after a wrong password.
        auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Form dokumen kas (akun dari CoA, jumlah, keterangan) di atas riwayatnya; dipakai Kas Keluar dan
 * Kas Masuk.
 */
@Composable
internal fun FormKas(
    judul: String,
    noTrx: String,
    kunciDokumen: Any,
    editing: Boolean,
    kodeAkun: String,
    namaAkun: String,
    jumlah: Double,
    keterangan: String,
    isSaving: Boolean,
    fokusJumlah: Boolean,
    onFokusSelesai: () -> Unit,
    onBack: () -> Unit,
    onAkun: (String, String) -> Unit,
    onJumlah: (Double) -> Unit,
    onKeterangan: (String) -> Unit,
    onSimpan: () -> Unit,
    onBaru: () -> Unit,
    riwayat: @Composable (Modifier) -> Unit,
) {
    var cariAkun by remember { mutableStateOf(false) }
    val fokusJumlahReq = remember { FocusRequester() }
    // When focus on the amount is requested, runCatching covers a requester that is not yet
    // attached. onFokusSelesai then resets the flag, so the same request can fire again later.
    LaunchedEffect(fokusJumlah) { if (fokusJumlah) { runCatching { fokusJumlahReq.requestFocus() }; onFokusSelesai() } }
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = judul, subtitle = (if (editing) "Ubah " else "No. ") + noTrx, onBack = onBack, actions = { HelpButton(judul) })
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The account is read-only text; it changes only through the PILIH AKUN dialog.
            CustomInput(
                value = if (kodeAkun.isBlank()) "" else "$kodeAkun - $namaAkun", onValueChange = {}, label = "Akun", readOnly = true,
                modifier = Modifier.width(320.dp),
            )
            OutlinedButton(onClick = { cariAkun = true }) { Text("PILIH AKUN") }
            // kunciDokumen keys the amount text, so switching documents shows the new document's
            // amount.
            InputAngka(kunciDokumen, jumlah, "Jumlah", onJumlah, Modifier.width(180.dp).focusRequester(fokusJumlahReq))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = keterangan, onValueChange = onKeterangan, label = "Keterangan", modifier = Modifier.weight(1f))
            // Disabled, with a loading indicator, while isSaving is true, matching the view
            // model's guard against double saves.
            CustomButton(text = "SIMPAN", onClick = onSimpan, enabled = !isSaving, isLoading = isSaving, fillMaxWidth = false)
            OutlinedButton(onClick = onBaru) { Text("BARU") }
        }
        // The history slot gets the remaining height below the form.
        riwayat(Modifier.fillMaxWidth().weight(1f))
    }
    if (cariAkun) {
        CustomDialog(title = "Pilih Akun", onConfirm = { cariAkun = false }, onDismiss = { cariAkun = false }, confirmText = "TUTUP", buttonCount = 1) {
            // Picking an account closes the dialog before the code and name are passed on.
            Box { CariAkun(onClose = { cariAkun = false }) { kode, nama -> cariAkun = false; onAkun(kode, nama) } }
        }
    }
}
