/*
 * Shows employee cash advances (kas bon) and a bottom-sheet form to record a new one, with all
 * data and actions held in one KasBonViewModel. Each recomposition reads `viewModel.state` into
 * `s`, which drives the desktop workspace or the list, the form, error texts and the snackbar.
 * Form fields write back through `viewModel.ubah` with a field-name key, and saving or deleting
 * goes through `save` and `hapus`. The local `hapusTarget` is shared by the list rows, the
 * workspace view and the delete confirmation dialog, so both layouts use the same dialog.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.onEnterPindahFokus
import snr.keikopos.ui2.transaksi.KasBonWorkspaceView

/**
 * Kas Bon karyawan. Desktop: workspace view. Lainnya: header + daftar kas bon + form tambah
 * (karyawan dropdown / jumlah / metode KAS|BANK / bank-from-CoA / tanggal / keterangan).
 */
@Composable
fun KasBonScreen(
    onBack: () -> Unit,
    tampilkanHeader: Boolean = true,
    viewModel: KasBonViewModel = remember { KasBonViewModel() }
) {
    // Muat saat pertama tampil dan setiap ada sinyal refresh
    LaunchedEffect(Unit) { viewModel.load() }
    // The second effect runs `load` again each time the shared refresh signal fires, so the list
    // follows changes made on other screens without reopening this one.
    LaunchedEffectIsyarat { viewModel.load() }
    // `onDispose` runs when this screen leaves composition or when a different viewModel instance
    // is passed in; the default instance is remembered, so it lives exactly as long as this
    // composition.
    DisposableEffect(viewModel) { onDispose { viewModel.onDispose() } }

    // `s` is the state as of this composition; lambdas that run later, such as the focus
    // callbacks, read this snapshot unless they go back to `viewModel.state`.
    val s = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // Entity waiting for delete confirmation; null means no dialog is shown.
    var hapusTarget by remember { mutableStateOf<KasBonKaryawanEntity?>(null) }

    // Chain fokus Enter-flow: karyawan → jumlah → bank.
    val fokusJumlah = remember { FocusRequester() }
    val fokusBank = remember { FocusRequester() }
    // Next-focus target for the keterangan field, used instead of fokusBank whenever the method is
    // not "BANK".
    val fokusKet = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Keyed on the toast text, so a new message restarts the effect. `showSnackbar` suspends until
    // the snackbar is gone, so `clearToast` runs only afterwards; a toast that changes before then
    // cancels the running effect and shows the new one.
    LaunchedEffect(s.toast) {
        s.toast?.let { snackbar.showSnackbar(it); viewModel.clearToast() }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Both checks must hold: an Android device gets the column layout even when a
        // desktop-width layout is active.
        if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
            // The same setter as the list rows, so a delete from the workspace opens the dialog
            // below.
            KasBonWorkspaceView(viewModel, { hapusTarget = it }, Modifier.fillMaxSize())
        } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Set `tampilkanHeader` to false to hide the header, for example when this screen sits
            // inside a host that draws its own.
            if (tampilkanHeader) {
                LocalHeaderSection(
                    title = "Kas Bon Karyawan",
                    subtitle = "Uang muka karyawan (piutang) — dipotong dari gaji saat pembayaran",
                    onBack = onBack
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Disabled until employees are loaded, because the form's karyawan dropdown would
                // have no options.
                CustomButton(
                    text = "Tambah kas bon",
                    onClick = viewModel::bukaForm,
                    modifier = Modifier.widthIn(min = 170.dp),
                    icon = Icons.Default.Add,
                    enabled = s.karyawan.isNotEmpty(),
                    tooltip = "Catat uang muka yang diambil karyawan"
                )
            }

            // While loading, the spinner replaces the whole list, including the error line.
            if (s.isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // With an empty list, only the placeholder item shows and `items` adds
                    // nothing; the error item can still follow it.
                    if (s.daftar.isEmpty()) {
                        item { kasBonKosong() }
                    }
                    // `noTrx` serves as the item key, so it must be unique within `daftar`;
                    // LazyColumn rejects duplicate keys.
                    items(s.daftar, key = { it.entity.noTrx }) { baris ->
                        kasBonBarisContent(baris) { hapusTarget = it }
                    }
                    // The error is the last list item; the same `s.error` also appears inside the
                    // form when it is open.
                    s.error?.let { js -> item { Text(js, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(12.dp)) } }
                }
            }
        }
        }

        // Declared after the content inside the Box, so it draws on top of either layout and of
        // the list.
        SnackbarHost(snackbar, modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp))

        // The sheet is composed only while `showForm` is true, so `sheetState` is created fresh
        // each time the form opens.
        if (s.showForm) {
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonFormSheet(
                visible = s.showForm,
                onDismiss = viewModel::tutupForm,
                title = "Tambah Kas Bon",
                sheetState = sheetState,
                isWide = CommonUiDimens.isWideScreen()
            ) {
                // Options are employee ids, so `karyawanId` stores the id itself, not a display
                // name.
                CustomExposedDropdown(
                    value = s.karyawanId,
                    onValueChange = { viewModel.ubah("karyawanId", it) },
                    options = s.karyawan.map { it.id },
                    label = "Karyawan",
                    onNext = { fokusJumlah.requestFocus() },
                    placeholder = "Hanya karyawan aktif yang ditampilkan"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The Next action reads `s.metodeBayar` from the last composition: "BANK" goes to
                // the bank dropdown, any other value to keterangan.
                CustomInput(
                    value = s.jumlah,
                    onValueChange = { viewModel.ubah("jumlah", it) },
                    label = "Jumlah kas bon (Rp) *",
                    modifier = Modifier.fillMaxWidth().focusRequester(fokusJumlah)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { if (s.metodeBayar == "BANK") fokusBank.requestFocus() else fokusKet.requestFocus() }),
                    singleLine = false,
                    tooltip = "Uang yang diambil karyawan; bukan biaya, tapi piutang"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                CustomExposedDropdown(
                    value = s.metodeBayar,
                    onValueChange = { viewModel.ubah("metodeBayar", it) },
                    options = listOf("KAS", "BANK"),
                    label = "Sumber dana",
                    // onNext runs right after onValueChange in the same click, so the new method is
                    // read from the view model, not from the composed `s`.
                    onNext = { if (viewModel.state.metodeBayar == "BANK") fokusBank.requestFocus() else fokusKet.requestFocus() },
                    placeholder = "KAS = tunai, BANK = transfer"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The bank dropdown is composed only while the method is "BANK", so fokusBank is
                // attached only then; with "KAS" the Next action from the jumlah field and the
                // method dropdown moves focus to the keterangan field instead.
                if (s.metodeBayar == "BANK") {
                    CustomExposedDropdown(
                        modifier = Modifier.fillMaxWidth(),
                        focusRequester = fokusBank,
                        value = s.bank,
                        onValueChange = { viewModel.ubah("bank", it.substringAfter(" - ").trim()) },
                        label = "Bank",
                        options = viewModel.availableBanks,
                        placeholder = "Bank tujuan transfer — daftar akun BANK dari CoA, bukan ketik bebas"
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                }
                // The date field has no focus requester, so the Enter chain skips it and jumps
                // from the method or bank straight to keterangan.
                CustomDateInput(
                    value = s.tanggal,
                    onValueChange = { viewModel.ubah("tanggal", it) },
                    label = "Tanggal",
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // Done on the keyboard calls `save` directly, the same action as the Simpan
                // button.
                CustomInput(
                    value = s.keterangan,
                    onValueChange = { viewModel.ubah("keterangan", it) },
                    label = "Keterangan",
                    modifier = Modifier.fillMaxWidth().focusRequester(fokusKet).onEnterPindahFokus(focusManager),
                    tooltip = "Mis. buat sekolah anak",
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { viewModel.save() })
                )

                // Shows the same `s.error` as the list, here inside the sheet, so a save failure
                // is visible without closing the form.
                s.error?.let { je -> Spacer(Modifier.height(10.dp)); Text(je, color = MaterialTheme.colorScheme.error) }

                Spacer(Modifier.height(20.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Batal is disabled while `isSaving` is true, so the sheet cannot be closed
                    // from this button while a save is running; Simpan only shows its loading
                    // state.
                    CustomOutlinedButton("Batal", onClick = { viewModel.tutupForm() }, modifier = Modifier.weight(1f), enabled = !s.isSaving)
                    CustomButton("Simpan", onClick = { viewModel.save() }, modifier = Modifier.weight(2f), isLoading = s.isSaving)
                }
            }
        }

        // The dialog stays while `hapusTarget` is non-null. Confirm calls `hapus` and then clears
        // the target. A null name prints as empty, and a null amount is formatted as 0.0.
        hapusTarget?.let { target ->
            CustomDialog(
                title = "Hapus Kas Bon?",
                message = "Kas bon ${target.namaKaryawan ?: ""} Rp ${formatRibuan(target.jumlah ?: 0.0)} akan dihapus " +
                    "(tombstone). Pemotongan yang sudah terjadi tidak dibatalkan otomatis.",
                type = DialogType.QUESTION,
                onConfirm = { viewModel.hapus(target); hapusTarget = null },
                onDismiss = { hapusTarget = null },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2
            )
        }
    }
}
