/*
 * Shows and edits the single company profile record. On first composition it loads the stored
 * record into local text and checkbox state, and the form fields write only to that state. The
 * Simpan button launches a suspend routine that checks the name and PPN percentage, merges the
 * form into the loaded record, saves it and reads it back. It then refreshes the session's local
 * data, starts a master sync and shows a success snackbar. Validation errors appear as red text
 * under the cards, and the snackbar colour follows toastLevel.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.background
import snr.sollero.feature.master.invokeSavePerusahaanFirstCall
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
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
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.TipeUsahaInfo
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox

/**
 * Profil usaha tenant (satu baris `perusahaan`): nama, alamat, telepon, NPWP, PKP dan PPN, tipe
 * usaha. Simpan memperbarui profil di sesi yang berjalan.
 */
@Composable
fun PerusahaanScreen(onBack: () -> Unit = {}, onBackPress: () -> Unit = onBack) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Keyed on the switcher, so the repository is fetched again only when the switcher instance
    // changes.
    val repo = remember(switcher) { switcher.perusahaanRepository }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    // Holds the last loaded record. Saving copies from it, so record fields the form does not show
    // keep their stored values. It is null when no record exists yet.
    var lama by remember { mutableStateOf<PerusahaanEntity?>(null) }
    var nama by remember { mutableStateOf("") }
    var alamat by remember { mutableStateOf("") }
    var tlp by remember { mutableStateOf("") }
    var npwp by remember { mutableStateOf("") }
    var pkp by remember { mutableStateOf(false) }
    var ppnPersen by remember { mutableStateOf("") }
    var tipeUsaha by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // Runs once when the screen enters composition. If the repository returns null, every field
    // stays empty and pkp stays false.
    LaunchedEffect(Unit) {
        val p = repo.getPerusahaan()
        lama = p
        nama = p?.naPer.orEmpty(); alamat = p?.alamat.orEmpty(); tlp = p?.tlp.orEmpty(); npwp = p?.npwp.orEmpty()
        // pkp is stored as an integer. Only the value 1 counts as checked, and a null record
        // counts as 0.
        pkp = (p?.pkp ?: 0) == 1
        // A positive PPN is shown without a trailing ".0", so 11.0 becomes "11" and 11.5 stays
        // "11.5". Zero or null shows an empty field.
        ppnPersen = p?.ppnVal?.takeIf { it > 0 }?.let { it.toString().removeSuffix(".0") } ?: ""
        tipeUsaha = p?.tipeUsaha.orEmpty()
    }

    // The lambda is labelled so that return@simpan can leave early without saving anything.
    val savePerusahaan: suspend () -> Unit = simpan@{
        if (nama.isBlank()) {
            error = "Nama toko/perusahaan belum diisi."
            return@simpan
        }
        val persen = if (ppnPersen.isBlank()) 0.0 else ppnPersen.toDoubleOrNull() ?: run {
            error = "Nilai PPN tidak valid."
            return@simpan
        }
        // With no loaded record, a new entity with id "1" is the base. The name is trimmed, and
        // blank optional fields are stored as null rather than as empty strings.
        val baru = (lama ?: PerusahaanEntity(id = "1", naPer = nama.trim())).copy(
            naPer = nama.trim(), alamat = alamat.ifBlank { null }, tlp = tlp.ifBlank { null }, npwp = npwp.ifBlank { null },
            pkp = if (pkp) 1 else 0, ppnVal = persen,
            tipeUsaha = tipeUsaha.ifBlank { null },
        )
        repo.savePerusahaan(baru)
        // Reading the record back means the next save copies from what was actually stored.
        lama = repo.getPerusahaan()
        sessionManager.refreshLocalData()
        // The level is set before the snackbar is shown, so the toast is drawn with the success
        // style.
        toastLevel = ToastLevel.Success
        BackgroundSyncManager.triggerMasterSync()
        // showSnackbar suspends until the snackbar is dismissed, so the save coroutine stays
        // active until then.
        snackbarHostState.showSnackbar("Data berhasil disimpan")
    }

    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Perusahaan", subtitle = "Profil identitas usaha", onBack = onBackPress)
            Column(
                Modifier.widthIn(max = 720.dp).fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                WinUiCard(title = "IDENTITAS") {
                    // Only editing the name clears the error text. Edits to the other fields leave
                    // any message in place.
                    WinUiTextBox(nama, { nama = it; error = null }, Modifier.fillMaxWidth(), label = "Nama Perusahaan")
                    WinUiTextBox(alamat, { alamat = it }, Modifier.fillMaxWidth(), label = "Alamat")
                    WinUiTextBox(tlp, { tlp = it }, Modifier.fillMaxWidth(), label = "Telepon")
                    CustomExposedDropdown(
                        value = tipeUsaha,
                        label = "Tipe Usaha",
                        options = TipeUsahaInfo.SEMUA.map { it.kode },
                        onValueChange = { tipeUsaha = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                WinUiCard(title = "PAJAK") {
                    WinUiTextBox(npwp, { npwp = it }, Modifier.fillMaxWidth(), label = "NPWP")
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = pkp, onCheckedChange = { pkp = it })
                        Text("Pengusaha Kena Pajak (PPN aktif)")
                    }
                    // Keeps digits and dots only, so signs, commas and letters never reach the PPN
                    // state.
                    WinUiTextBox(ppnPersen, { ppnPersen = it.filter { c -> c.isDigit() || c == '.' } }, Modifier.fillMaxWidth(), label = "PPN (%)", numeric = true)
                }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Runs in the composition's coroutine scope, which is cancelled when the
                    // screen leaves composition.
                    WinUiButton(text = "Simpan", onClick = { scope.launch { invokeSavePerusahaanFirstCall(savePerusahaan) } }, isPrimary = true, primaryShortcut = "Enter")
                }
            }
        }
        // Placed last in the Box and aligned to the bottom, so snackbars are drawn over the form.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data, toastLevel) }
        )
    }
}
