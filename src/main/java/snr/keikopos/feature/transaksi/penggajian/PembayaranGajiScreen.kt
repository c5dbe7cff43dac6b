/*
 * Shows a form for paying employee salary (the net amount), where payment may be partial and part
 * of it may be covered by deducting the employee's kas bon. The view model drives all of it. The
 * screen loads it on entry, disposes it on exit and reads its `state` on every recomposition. Each
 * field edit goes through `ubah` with a field-name string. On desktop layouts off Android the
 * whole UI is handed to `PembayaranGajiWorkspaceView`. Otherwise it shows a header, then a spinner
 * or the list of remaining items, and, while `showForm` is true, a bottom-sheet form whose buttons
 * call `tutupForm` or `save`.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.onEnterPindahFokus
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.ui2.transaksi.PembayaranGajiWorkspaceView

/**
 * Form Pelunasan / Pembayaran Gaji ke karyawan.
 */
@Composable
fun PembayaranGajiScreen(
    onBack: () -> Unit,
    tampilkanHeader: Boolean = true,
    viewModel: PembayaranGajiViewModel = androidx.compose.runtime.remember {
        // The default view model is remembered with no key, so one instance survives
        // recompositions and is created only when the caller passes none.
        PembayaranGajiViewModel()
    },
) {
    // `load` runs on first composition and again from the block given to `LaunchedEffectIsyarat`,
    // so `load` has to tolerate being called more than once.
    LaunchedEffect(Unit) { viewModel.load() }
    LaunchedEffectIsyarat { viewModel.load() }
    // Keyed on `viewModel`, so a different instance passed in disposes the old one, and leaving
    // composition disposes the current one.
    DisposableEffect(viewModel) {
        onDispose { viewModel.dispose() }
    }
    // `s` is the state as read during this composition; lambdas that run later and read `s` see
    // these values, not any change made since.
    val s = viewModel.state

    val snackbarHostState = remember { SnackbarHostState() }
    // These requesters chain focus from jumlah to bon, then to bank or keterangan depending on the
    // payment method.
    val fokusJumlah = remember { FocusRequester() }
    val fokusBon = remember { FocusRequester() }
    val fokusBank = remember { FocusRequester() }
    val fokusKet = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    // Keyed on the toast text, so a new message restarts the effect. `showSnackbar` suspends until
    // the snackbar is dismissed, and only then does `clearToast` run.
    LaunchedEffect(s.toast) {
        s.toast?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearToast()
        }
    }

    Box(Modifier.fillMaxSize()) {
        // The workspace view is used only when the desktop layout is active and the platform is
        // not Android, so Android always gets this column layout.
        if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid) {
            PembayaranGajiWorkspaceView(
                viewModel = viewModel,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            Column(Modifier.fillMaxSize()) {
                if (tampilkanHeader) {
                    LocalHeaderSection(
                        title = "Pelunasan Gaji",
                        subtitle = "Catat neto gaji yang dibayar — boleh sebagian, kas bon boleh dipotong",
                        onBack = onBack,
                    )
                }
        // While loading, the spinner replaces the whole list, including any error row.
        if (s.isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
                // When `daftarSisa` is empty, a single empty item is emitted before the (empty)
                // `items` call.
                if (s.daftarSisa.isEmpty()) item { }
                // Each key joins `karyawanId` and `noTrx`: an entry with id 7 and noTrx "G1" gets
                // key "7-G1". LazyColumn requires keys to be unique, so each pair must appear at
                // most once.
                items(s.daftarSisa, key = { "${it.karyawanId}-${it.noTrx}" }) { sisa ->
                    Text("${sisa.karyawanId}-${sisa.noTrx}", Modifier.padding(12.dp))
                }
                // The error appears at the end of the list here. While the form is open, the same
                // `s.error` is also shown inside the sheet.
                if (s.error != null) {
                    item { Text(s.error, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }
                }
            }
        }
            }
        }

        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp)
        )

        // The sheet, and its state, exist only while `showForm` is true, so each opening starts
        // with a fresh sheet state. `skipPartiallyExpanded` makes it open fully.
        if (s.showForm) {
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

            CommonFormSheet(
                visible = s.showForm,
                onDismiss = viewModel::tutupForm,
                title = "Bayar Gaji ${s.namaKaryawan}",
                sheetState = sheetState,
                isWide = CommonUiDimens.isWideScreen,
            ) {

                            CustomInput(
                                value = s.jumlah,
                                onValueChange = { viewModel.ubah("jumlah", it) },
                                label = "Jumlah dibayar (Rp) *",
                    modifier = Modifier.fillMaxWidth()
                        .focusRequester(fokusJumlah)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusBon.requestFocus() }),
                    readOnly = false,
                    placeholder = "Neto gaji yang diselesaikan sekarang; boleh sebagian",
                            )

                            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

                            CustomInput(
                                value = s.potongBon,
                                onValueChange = { viewModel.ubah("potongBon", it) },
                                label = "Potong kas bon (Rp)",
                    modifier = Modifier.fillMaxWidth()
                        .focusRequester(fokusBon)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = {
                        if (s.metodeBayar == "BANK") fokusBank.requestFocus() else fokusKet.requestFocus()
                    }),
                    readOnly = false,
                    placeholder = "Bagian yang diselesaikan dengan memotong kas bon karyawan (bukan uang keluar)",
                            )

                            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

                            CustomExposedDropdown(
                                value = s.metodeBayar,
                                label = "Metode bayar",
                    options = listOf("KAS", "BANK"),
                    // onNext runs right after onValueChange in the same click, so the new method is
                    // read from the view model, not from the composed `s`.
                    onNext = { if (viewModel.state.metodeBayar == "BANK") fokusBank.requestFocus() else fokusKet.requestFocus() },
                    onValueChange = { viewModel.ubah("metodeBayar", it) },
                    placeholder = "KAS = tunai, BANK = transfer",
                            )
                            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

                            // The bank picker is composed only for the BANK method. Switching back
                            // to KAS removes it but does not clear `s.bank` here.
                            if (s.metodeBayar == "BANK") {
                                CustomExposedDropdown(
                                    value = s.bank,
                                    label = "Bank",
                        options = viewModel.availableBanks,
                        modifier = Modifier.fillMaxWidth(),
                        focusRequester = fokusBank,
                        onValueChange = { pilih -> viewModel.ubah("bank", pilih.substringAfter(" - ").trim()) },
                        placeholder = "Bank tujuan transfer — daftar akun BANK dari CoA, bukan ketik bebas",
                                )
                                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                            }

                            CustomDateInput(
                                value = s.tanggal,
                                onValueChange = { viewModel.ubah("tanggal", it) },
                                label = "Tanggal bayar",
                    modifier = Modifier.fillMaxWidth(),
                            )

                            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

                            CustomInput(
                                value = s.keterangan,
                                onValueChange = { viewModel.ubah("keterangan", it) },
                                label = "Keterangan",
                    modifier = Modifier.fillMaxWidth()
                        .focusRequester(fokusKet)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { viewModel.save() }),
                    placeholder = "Catatan pembayaran (opsional)",
                            )

                            // Validation or save errors from the view model show here, inside the
                            // sheet, above the buttons.
                            if (s.error != null) {
                                Spacer(Modifier.height(10.dp))
                                Text(s.error, color = MaterialTheme.colorScheme.error)
                            }

                            Spacer(Modifier.height(20.dp))
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // Cancel is disabled while `isSaving` is true, so the form cannot
                                // be closed through this button during a save.
                                CustomOutlinedButton(
                                    "Batal",
                                    viewModel::tutupForm,
                                    Modifier.weight(1f),
                                    enabled = !s.isSaving,
                                )
                                // The save button gets weight 2 against cancel's 1, so it takes
                                // two thirds of the row. `isSaving` drives its loading indicator.
                                CustomButton(
                                    "Simpan pembayaran",
                                    viewModel::save,
                                    Modifier.weight(2f),
                                    isLoading = s.isSaving,
                                )
                            }
            }
        }
    }
}
