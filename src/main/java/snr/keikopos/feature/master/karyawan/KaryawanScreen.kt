package snr.keikopos.feature.master.karyawan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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

import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.formatNumber
import snr.keikopos.global.onEnterPindahFokus
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.ui2.master.KaryawanWorkspaceView

/**
 * Layout desktop memakai [KaryawanWorkspaceView]; selain itu daftar grid + [CommonFormSheet].
 */
@Composable
fun KaryawanScreen(
    onBack: () -> Unit,
    tampilkanHeader: Boolean = true,
    viewModel: KaryawanViewModel = remember { KaryawanViewModel() }
) {
    // Runs once when the screen enters composition, so the list is filled on first display. If it
    // leaves and comes back, the list loads again.
    LaunchedEffect(Unit) { viewModel.load() }
    // Hands the same reload to LaunchedEffectIsyarat, so load runs again each time that helper
    // runs its block. The list can therefore refresh while the screen stays open.
    LaunchedEffectIsyarat { viewModel.load() }
    // Calls closeForm when the screen leaves composition or a different viewModel instance is
    // passed in. This way an open form is not carried over to the next time this view model is
    // shown.
    DisposableEffect(viewModel) { onDispose { viewModel.closeForm() } }

    // The state is read as one snapshot per recomposition. Every branch below (loading, list,
    // sheet, error, saving) reads from this same value.
    val s = viewModel.state
    val focusManager = LocalFocusManager.current
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the employee waiting for delete confirmation; null means no dialog. Both the desktop
    // workspace and the mobile rows set it through onMintaHapus, so one dialog at the bottom of
    // the Box serves both layouts.
    var hapusTarget by remember { mutableStateOf<KaryawanEntity?>(null) }

    // FocusRequester field form karyawan.
    val fokusKode = remember { FocusRequester() }
    // The requesters form a Next chain: Kode → Nama → NIK → NPWP → Jabatan → Alamat → Telepon →
    // Gaji → Keterangan. Tanggal masuk and Status PTKP have no requester, so Next from Telepon
    // jumps straight to gaji pokok.
    val fokusNama = remember { FocusRequester() }
    val fokusNik = remember { FocusRequester() }
    val fokusNpwp = remember { FocusRequester() }
    val fokusJabatan = remember { FocusRequester() }
    val fokusAlamat = remember { FocusRequester() }
    val fokusTelepon = remember { FocusRequester() }
    val fokusGaji = remember { FocusRequester() }
    val fokusKeterangan = remember { FocusRequester() }

    // Keyed on the toast text, so each new message restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed or times out. If s.toast changes while one is showing, the
    // effect is cancelled before clearToast and restarts with the new message.
    LaunchedEffect(s.toast) {
        s.toast?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            // Runs only after showSnackbar returns, so the toast stays set for as long as it is
            // visible.
            viewModel.clearToast()
        }
    }

    // Both conditions must hold. For example, isDesktopLayoutActive = true on Android still gives
    // the mobile list and bottom sheet. The same flag is checked again when the sheet is shown.
    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive && !CommonUiDimens.isAndroid

    // The outer Box lets the snackbar and the delete dialog draw over the column instead of taking
    // space in it.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // When tampilkanHeader is false, no header is drawn here and the content starts at the
            // top of the Box.
            if (tampilkanHeader) {
                LocalHeaderSection(
                    title = "Karyawan",
                    subtitle = "Data diri karyawan, NIK/NPWP, dan gaji pokok",
                    onBack = onBack
                )
            }

            if (gayaDesktop) {
                // The workspace gets the same view model, so search, list and form state are
                // shared with this screen. weight(1f) gives it all the height left below the
                // header. Its delete requests go to the same hapusTarget dialog.
                KaryawanWorkspaceView(
                    viewModel = viewModel,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    onMintaHapus = { hapusTarget = it },
                    onBack = onBack
                )
            } else {
                // This search and add area is only for the non-desktop layout; it sits above the
                // grid and does not scroll with it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each keystroke goes straight to onSearch. The Done key is given an empty
                    // action, so filtering depends only on text changes, not on pressing Done.
                    CustomInput(
                        value = s.searchQuery,
                        onValueChange = viewModel::onSearch,
                        label = "Cari nama/kode/NIK/NPWP",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { }),
                        supportingText = "Cari karyawan berdasarkan nama, kode, NIK, atau NPWP"
                    )
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // openAdd only changes view-model state. The sheet appears further down
                        // once s.showForm becomes true in the non-desktop layout.
                        CustomButton(
                            text = "Tambah Karyawan",
                            onClick = viewModel::openAdd,
                            modifier = Modifier.widthIn(min = 160.dp),
                            tooltip = "Tambah karyawan baru"
                        )
                    }
                }

                // While loading, a centered spinner replaces the whole grid, empty-state message
                // included.
                if (s.isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) { CircularProgressIndicator() }
                } else {
                    // Two fixed columns on wide screens, otherwise one. The empty-state item below
                    // spans maxLineSpan so it is not squeezed into a single column.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(if (CommonUiDimens.isWideScreen) 2 else 1),
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The message is a grid item, not a separate view. On a two-column grid,
                        // GridItemSpan(maxLineSpan) makes it span both columns.
                        if (s.daftar.isEmpty()) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(28.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    // contentDescription is null because the text below already
                                    // says the list is empty.
                                    Icon(
                                        imageVector = Icons.Default.Groups,
                                        contentDescription = null,
                                        tint = MaterialTheme.colorScheme.outline,
                                        modifier = Modifier.size(44.dp)
                                    )
                                    Spacer(Modifier.height(10.dp))
                                    Text(
                                        text = "Belum ada karyawan",
                                        style = MaterialTheme.typography.bodyMedium,
                                        color = MaterialTheme.colorScheme.outline
                                    )
                                    Text(
                                        text = "Tambah karyawan untuk mulai mengatur daftar gaji per bulan.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.outline
                                    )
                                }
                            }
                        }

                        // Keying by id keeps each card's composition state tied to its employee
                        // when the list is filtered or reordered. Compose's lazy layouts reject
                        // duplicate keys, so ids in daftar must be unique.
                        items(s.daftar, key = { it.id }) { k ->
                            KaryawanRow(k, viewModel, onMintaHapus = { hapusTarget = it })
                        }
                    }
                }
            }
        }

        // Declared after the column so it draws on top, aligned to the bottom center of the Box.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(12.dp)
        )

        // The sheet is only built in the non-desktop layout. On desktop, s.showForm does not open
        // this sheet.
        if (s.showForm && !gayaDesktop) {
            // skipPartiallyExpanded = true opens the sheet straight to full height, without a
            // half-open stop.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

            // visible is always true inside this branch because the if already checked s.showForm.
            // The title switches to "Ubah Karyawan" when s.editing is set, i.e. when an existing
            // employee is being edited.
            CommonFormSheet(
                visible = s.showForm,
                onDismiss = viewModel::closeForm,
                title = if (s.editing == null) "Tambah Karyawan" else "Ubah Karyawan",
                sheetState = sheetState,
                isWide = CommonUiDimens.isWideScreen
            ) {
                // Enter di field terakhir = simpan.
                CustomInput(
                    value = s.kode,
                    onValueChange = { viewModel.ubah("kode", it) },
                    label = "Kode karyawan *",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusKode)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusNama.requestFocus() }),
                    supportingText = "Kode karyawan; dipakai di laporan dan bukti potong PPh 21"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // Each input passes a field name string to ubah together with the new text. The
                // name must match what the view model handles for that field.
                CustomInput(
                    value = s.nama,
                    onValueChange = { viewModel.ubah("nama", it) },
                    label = "Nama lengkap *",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusNama)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusNik.requestFocus() }),
                    supportingText = "Nama karyawan sesuai identitas"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // KeyboardType.Number only picks the on-screen keyboard; it does not stop other
                // characters from being typed or pasted. Any 16-digit check is not done here.
                CustomInput(
                    value = s.nik,
                    onValueChange = { viewModel.ubah("nik", it) },
                    label = "NIK (KTP)",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusNik)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusNpwp.requestFocus() }),
                    supportingText = "16 digit NIK — diminta konsultan pajak"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The number keyboard is only a hint here too. Both 15- and 16-digit NPWP values,
                // and an empty value, are typed into the same plain text field.
                CustomInput(
                    value = s.npwp,
                    onValueChange = { viewModel.ubah("npwp", it) },
                    label = "NPWP",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusNpwp)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusJabatan.requestFocus() }),
                    supportingText = "NPWP 15 digit atau NIK/NPWP 16 digit Coretax; kosong = belum diisi"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                CustomInput(
                    value = s.jabatan,
                    onValueChange = { viewModel.ubah("jabatan", it) },
                    label = "Jabatan",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusJabatan)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusAlamat.requestFocus() }),
                    supportingText = "Mis. Kasir, Gudang, Sales"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                CustomInput(
                    value = s.alamat,
                    onValueChange = { viewModel.ubah("alamat", it) },
                    label = "Alamat",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusAlamat)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusTelepon.requestFocus() }),
                    supportingText = "Alamat karyawan (data diri untuk konsultan pajak)"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // Next from Telepon goes to gaji pokok and skips the date input and the PTKP
                // dropdown. Those two are reached by touch or by the dropdown's own onNext.
                CustomInput(
                    value = s.telepon,
                    onValueChange = { viewModel.ubah("telepon", it) },
                    label = "Telepon",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusTelepon)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusGaji.requestFocus() }),
                    supportingText = "Nomor telepon karyawan"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The date input has no FocusRequester and no Next action, so it stays outside the
                // keyboard chain. Its value goes through ubah under "tanggalMasuk".
                CustomDateInput(
                    label = "Tanggal masuk",
                    value = s.tanggalMasuk,
                    onValueChange = { viewModel.ubah("tanggalMasuk", it) },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // Setelah status dipilih, fokus pindah ke gaji pokok.
                CustomExposedDropdown(
                    label = "Status PTKP",
                    value = s.statusPtkp,
                    options = STATUS_PTKP,
                    onValueChange = { viewModel.ubah("statusPtkp", it) },
                    onNext = { fokusGaji.requestFocus() },
                    contentDescription = "Status PTKP (TK/0 … K/3) — dipakai saat menghitung PPh 21"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The salary is kept as text in the state and sent to ubah as typed. Turning it
                // into a number is left to the view model.
                CustomInput(
                    value = s.gajiPokok,
                    onValueChange = { viewModel.ubah("gajiPokok", it) },
                    label = "Gaji pokok (Rp)",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusGaji)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    keyboardActions = KeyboardActions(onNext = { fokusKeterangan.requestFocus() }),
                    supportingText = "Gaji pokok per bulan; dipakai sebagai isian awal di Daftar Gaji"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // This is the only field whose keyboard action calls save. The Aktif switch below
                // is not part of the focus chain.
                CustomInput(
                    value = s.keterangan,
                    onValueChange = { viewModel.ubah("keterangan", it) },
                    label = "Keterangan",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(fokusKeterangan)
                        .onEnterPindahFokus(focusManager),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { viewModel.save() }),
                    supportingText = "Catatan tambahan tentang karyawan"
                )
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // The active flag is a Boolean, so it goes through ubahAktif instead of the
                // string-based ubah.
                CommonCompactSwitch(
                    checked = s.aktif,
                    onCheckedChange = viewModel::ubahAktif,
                    label = "Karyawan aktif",
                    tooltip = "Karyawan non-aktif tidak muncul saat menambah baris di Daftar Gaji"
                )

                // A validation or save error shows inside the sheet, under the switch and above
                // the buttons. When s.error is null, nothing is added.
                s.error?.let { err ->
                    Spacer(Modifier.height(10.dp))
                    Text(err, color = MaterialTheme.colorScheme.error)
                }

                // A fixed gap keeps the action buttons apart from the last field or the error
                // text.
                Spacer(Modifier.height(20.dp))

                // With weights 1f and 2f, Simpan gets two thirds of the row width and Batal one
                // third.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Batal is disabled while isSaving is true, so the sheet cannot be closed
                    // through this button during a save.
                    CustomOutlinedButton(
                        text = "Batal",
                        onClick = viewModel::closeForm,
                        enabled = !s.isSaving,
                        modifier = Modifier.weight(1f)
                    )
                    // Simpan gets isLoading from the same isSaving flag, so its busy state follows
                    // the save in progress.
                    CustomButton(
                        text = "Simpan",
                        onClick = viewModel::save,
                        modifier = Modifier.weight(2f),
                        isLoading = s.isSaving
                    )
                }
            }
        }

        // The dialog shows whenever hapusTarget is set, whichever layout set it. Confirm calls
        // delete first, then clears the target; Dismiss only clears it, so the dialog closes
        // either way.
        hapusTarget?.let { k ->
            CustomDialog(
                title = "Hapus Karyawan?",
                message =
                    "Karyawan \"${k.id} • ${k.nama}\" akan dihapus dari daftar. Riwayat gaji " +
                        "yang sudah tercatat tidak dihapus.",
                onConfirm = {
                    viewModel.delete(k)
                    hapusTarget = null
                },
                onDismiss = { hapusTarget = null },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }
    }
}

/** Format angka tanpa desimal bila bulat (12500000 → "12500000"). Bukan format ribuan. */
internal fun angkaTampil(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

/** Format Rupiah dengan pemisah ribuan titik (Indonesia). */
private fun formatRupiah(v: Double): String =
    v.toLong().toString().reversed().chunked(3).joinToString(".").reversed()

// Pilihan dropdown status PTKP.
private val STATUS_PTKP = listOf("TK/0", "TK/1", "TK/2", "TK/3", "K/0", "K/1", "K/2", "K/3")

/**
 * Keys here must match the branches in nilaiKaryawan: "kode", "nama", "jabatan", "telepon", "nik",
 * "npwp", "gaji" and "aktif". A key with no branch there gets an empty value. NIK and NPWP pass
 * bisaUrut = false explicitly.
 */
private fun kolomKaryawan(): List<DataGridColumn> = listOf(
    DataGridColumn("kode", "Kode", 0.9f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama", 2.0f),
    DataGridColumn("jabatan", "Jabatan", 1.2f),
    DataGridColumn("telepon", "Telepon", 1.1f),
    DataGridColumn("nik", "NIK", 1.3f, bisaUrut = false),
    DataGridColumn("npwp", "NPWP", 1.3f, bisaUrut = false),
    DataGridColumn("gaji", "Gaji Pokok", 1.2f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
    DataGridColumn("aktif", "Status", 0.8f, DataGridAlign.TENGAH, DataGridTipe.BADGE, false)
)

/**
 * Null fields become "" or 0.0, and "kode" shows the entity id. The "gaji" value carries both the
 * formatted text and the raw number; null gives formatNumber(0.0) with 0.0. "aktif" treats null as
 * 1, so only 1 or null shows "Aktif"; 0 or 2 gives "Nonaktif".
 */
private fun nilaiKaryawan(k: KaryawanEntity, key: String): DataGridNilai = when (key) {
    "kode" -> DataGridNilai(k.id)
    "nama" -> DataGridNilai(k.nama)
    "jabatan" -> DataGridNilai(k.jabatan ?: "")
    "telepon" -> DataGridNilai(k.telepon ?: "")
    "nik" -> DataGridNilai(k.nik ?: "")
    "npwp" -> DataGridNilai(k.npwp ?: "")
    "gaji" -> DataGridNilai(formatNumber(k.gajiPokok ?: 0.0), k.gajiPokok ?: 0.0)
    "aktif" -> DataGridNilai(if ((k.aktif ?: 1) == 1) "Aktif" else "Nonaktif")
    else -> DataGridNilai("")
}
