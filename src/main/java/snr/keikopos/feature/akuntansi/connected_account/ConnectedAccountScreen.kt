/*
 * Lists each system function's mapping to a CoA account and lets the user pick another account for
 * a row in a dialog. The view model is created after composition through rememberViewModelLayar,
 * keyed on the repository switcher. The screen reads everything from viewModel.state: the list
 * rows, the toast text and level, the dialog's open flag, the item being edited, the account
 * choices and the saving flag. Clicking a row hands it to onAccountClicked. The dialog sends an
 * edited copy to onSave or closes through onDismissDialog.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.foundation.clickable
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar

/**
 * Pemetaan fungsi sistem (KAS, PENJUALAN, HPP, ...) ke akun CoA yang dipakai jurnal otomatis.
 * Klik satu baris untuk memilih akun lain.
 */
@Composable
fun ConnectedAccountScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // Nothing is drawn while the view model is still null on the first frame. A different switcher
    // builds a new view model, and the old one is passed to dispose.
    val viewModel = rememberViewModelLayar(switcher, ConnectedAccountViewModel::dispose) { ConnectedAccountViewModel(switcher) } ?: return
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the message, so each new toast is shown once. showSnackbar suspends until the
    // snackbar goes away, and consumeToast then clears the message, so the same text can trigger
    // again later.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Connected Account", "Akun CoA untuk setiap fungsi jurnal otomatis", onBack = onBack)
            // The header widths match the list rows: 200 dp for the function, and the rest split
            // evenly between account and description.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm),
            ) {
                Text("Fungsi", Modifier.width(200.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("Akun", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                Text("Keterangan", Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
            }
            HorizontalDivider()
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by id, so each row keeps its identity when the list reloads.
                items(state.allAccounts, key = { it.id }) { ca ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { viewModel.onAccountClicked(ca) }
                            .padding(horizontal = CommonUiDimens.spacingMd, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(ca.functionCode, Modifier.width(200.dp), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                        Text("${ca.kodeAkun}  ${ca.namaAkun}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        Text(ca.keterangan, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            // The toast is styled by the current state.toastLevel.
            CustomToastSnackbar(it, state.toastLevel)
        }
    }

    val item = state.editingItem
    // The dialog is shown only while the view model has it open and also holds the item being
    // edited.
    if (state.showEditDialog && item != null) {
        // Each choice is the account code and name joined by one space, and only accounts with
        // isDeleted 0 are offered. The confirm handler relies on that format.
        val pilihan = state.allAkun.filter { it.isDeleted == 0 }.map { "${it.kodeAkun} ${it.nama}" }
        // Remembered per item, so opening another row resets both fields to that row's values.
        var akun by remember(item) { mutableStateOf("${item.kodeAkun} ${item.namaAkun}") }
        var keterangan by remember(item) { mutableStateOf(item.keterangan) }
        // On confirm, the code is the text before the first space, so "1111011001 Kas" gives
        // 1111011001. The name is looked up in allAkun and falls back to the item's old name. The
        // button reads "Menyimpan…" while isSaving is true.
        CustomDialog(
            title = "Ubah ${item.functionCode}",
            confirmText = if (state.isSaving) "Menyimpan…" else "Simpan",
            onDismiss = viewModel::onDismissDialog,
            onConfirm = {
                val kode = akun.substringBefore(" ")
                val nama = state.allAkun.find { it.kodeAkun == kode }?.nama ?: item.namaAkun
                viewModel.onSave(item.copy(kodeAkun = kode, namaAkun = nama, keterangan = keterangan.trim()))
            },
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomExposedDropdown(
                    value = akun,
                    label = "Akun CoA",
                    options = pilihan,
                    onValueChange = { akun = it },
                    contentDescription = "Akun CoA",
                )
                // The description is trimmed only when saved, not while typing.
                CustomInput(keterangan, { keterangan = it }, label = "Keterangan", contentDescription = "Keterangan")
            }
        }
    }
}
