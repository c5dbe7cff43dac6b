/*
 * Shows the active reservations with a button for new ones. One LaunchedEffect loads the
 * reservation list and the table list from the database. Each row is drawn by
 * ReservasiItemContent, which receives the same scope and list state. The "Reservasi Baru" dialog
 * keeps its own field state, validates only the name, saves a new entity, reloads the list, and
 * then closes.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.entities.ReservasiEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/** Reservasi meja: buat (nama, tanggal, jam, jumlah orang, meja) dan ikuti statusnya. */
@Composable
fun ReservasiScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // This is kept as a MutableState object rather than a delegate, so the same state can be
    // handed to ReservasiItemContent for every row.
    val daftar = remember { mutableStateOf<List<ReservasiEntity>>(emptyList()) }
    var meja by remember { mutableStateOf<List<MejaEntity>>(emptyList()) }
    val snackbar = remember { SnackbarHostState() }
    var form by remember { mutableStateOf(false) }
    // The effect runs once, when the screen enters composition. Until it finishes, both lists are
    // empty, so the "no reservations" text shows and the table dropdown has no options.
    LaunchedEffect(Unit) {
        daftar.value = DatabaseHelper.database.reservasiDao().selectAktif()
        meja = DatabaseHelper.database.mejaDao().selectAll()
    }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            // The subtitle count follows daftar.value, so it updates whenever a save or a status
            // action reloads the list.
            CommonTopAppBar(title = "Reservasi", subtitle = "${daftar.value.size} reservasi aktif", onBack = onBack) {
                CustomButton(text = "Reservasi Baru", onClick = { form = true }, fillMaxWidth = false)
            }
            if (daftar.value.isEmpty()) Text("Belum ada reservasi.", Modifier.padding(16.dp))
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying rows by reservation id keeps each row's composition tied to its
                // reservation when the list is replaced by a reload.
                items(daftar.value, key = { it.id }) { r ->
                    CommonSurfaceCard(Modifier.fillMaxWidth()) { ReservasiItemContent(r, scope, daftar)() }
                }
            }
        }
        // Every snackbar on this screen uses the Info level, including the validation message.
        Box(Modifier.align(Alignment.BottomCenter)) { SnackbarHost(snackbar) { CustomToastSnackbar(it, ToastLevel.Info) } }
    }
    // The field states are remembered inside this branch, so they are dropped when form turns
    // false. Each new dialog starts fresh with today's date, 19:00 and 2 people.
    if (form) {
        var nama by remember { mutableStateOf("") }
        var telp by remember { mutableStateOf("") }
        // LocalDate.toString gives the ISO form, for example 2024-01-31. The field is free text
        // and is stored exactly as typed, without parsing.
        var tanggal by remember { mutableStateOf(LocalDate.now().toString()) }
        var jam by remember { mutableStateOf("19:00") }
        var orang by remember { mutableStateOf("2") }
        var noMeja by remember { mutableStateOf("") }
        CustomDialog(title = "Reservasi Baru", confirmText = "Simpan", onDismiss = { form = false }, onConfirm = {
            scope.launch {
                // Only the name is checked. Returning from the coroutine leaves the dialog open
                // with its input intact.
                if (nama.isBlank()) { snackbar.showSnackbar("Nama pemesan wajib diisi"); return@launch }
                val dao = DatabaseHelper.database.reservasiDao()
                // A random UUID gives every saved reservation its own id. A blank phone becomes
                // null. An empty or non-numeric person count such as "dua" becomes 1. noMeja stays
                // "" when no table is picked.
                dao.upsert(ReservasiEntity(id = UUID.randomUUID().toString(), nama = nama.trim(), telp = telp.ifBlank { null },
                    tanggal = tanggal, jam = jam, jumlahOrang = orang.toIntOrNull() ?: 1, noMeja = noMeja))
                // The list is reloaded before the dialog closes, so the new row is already present
                // when the list is shown again.
                daftar.value = dao.selectAktif()
                form = false
                // This comes after form = false because showSnackbar suspends until the message is
                // dismissed. Putting it earlier would keep the dialog on screen that long.
                snackbar.showSnackbar("Reservasi tersimpan")
            }
        }) {
            CustomInput(value = nama, onValueChange = { nama = it }, label = "Nama pemesan")
            CustomInput(value = telp, onValueChange = { telp = it }, label = "Telepon")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(value = tanggal, onValueChange = { tanggal = it }, label = "Tanggal", modifier = Modifier.weight(1f))
                CustomInput(value = jam, onValueChange = { jam = it }, label = "Jam", modifier = Modifier.weight(1f))
                CustomInput(value = orang, onValueChange = { orang = it }, label = "Orang", modifier = Modifier.weight(1f))
            }
            // The options are table numbers (nomor), so the reservation stores the number and not
            // the table id.
            CustomExposedDropdown(value = noMeja, label = "Meja", options = meja.map { it.nomor }, onValueChange = { noMeja = it })
        }
    }
}
