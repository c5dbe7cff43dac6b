/*
 * Shows the chart of accounts as a flat list of category, group, header and account rows taken
 * from the view model's grouped items, and edits headers and accounts through two dialogs. The
 * view model is created after the first frame, so nothing renders until it exists. Its state
 * drives which dialog is open, the list, the search text and a toast that is shown once and then
 * consumed. Two local values carry context into the dialogs: the header chosen when adding an
 * account from a header row, and the group for a new header. The dialogs validate codes and names
 * locally, then hand finished entities to the view model.
 */
package snr.keikopos.feature.akuntansi.coa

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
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
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale

/**
 * Bagan akun: kategori › grup › header › akun. "Tambah Akun" (di atas atau di baris header)
 * membuka form akun baru di bawah sebuah header; klik akun untuk mengubah atau menghapusnya.
 * Grup punya tombol tambah header.
 */
@Composable
fun CoAScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // rememberViewModelLayar returns null on the first frame, so the screen returns early with
    // nothing drawn. Because the view model is keyed on the switcher, a new switcher creates a new
    // view model and disposes the old one.
    val viewModel = rememberViewModelLayar(switcher, CoAViewModel::dispose) { CoAViewModel(switcher) } ?: return
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // Header yang dipilih saat menambah akun dari baris header; null = pilih di form.
    var headerAkunBaru by remember { mutableStateOf<AkunHeaderEntity?>(null) }
    // Starts at 0 and is set by a group's add button or a header's edit button before the header
    // dialog opens.
    var grupHeaderBaru by remember { mutableStateOf(0) }

    // Keyed on the message, so a new message restarts the effect and cancels the one still
    // showing. consumeToast runs only after showSnackbar returns.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            snackbar.showSnackbar(it)
            viewModel.consumeToast()
        }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Chart of Accounts", "Kategori, grup, header dan akun", onBack = onBack)
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomInput(
                    value = state.searchQuery,
                    onValueChange = viewModel::onSearchChanged,
                    label = "Cari kode / nama akun",
                    modifier = Modifier.weight(1f),
                )
                // Clears any header preselected from an earlier row, so the form opens without a
                // header and with an empty code.
                CustomButton(
                    text = "Tambah Akun",
                    onClick = { headerAkunBaru = null; viewModel.onAddNew() },
                    icon = Icons.Default.Add,
                    fillMaxWidth = false,
                )
            }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = CommonUiDimens.spacingMd)) {
                // The list is already flattened; each row's indent (0, 12, 24 and 40 dp) shows its
                // depth in the tree.
                items(state.groupedItems) { item ->
                    when (item) {
                        is CoAGroupedItem.CategoryHeader -> Text(
                            "${item.category.id}  ${item.category.nama}",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(top = CommonUiDimens.spacingMd, bottom = 4.dp),
                        )
                        is CoAGroupedItem.GroupHeader -> Row(
                            Modifier.fillMaxWidth().padding(start = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${item.group.id}  ${item.group.nama}",
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                            )
                            // The group id is recorded before the view model is asked to open the
                            // header dialog, because HeaderDialog uses it as the new header's
                            // group.
                            CustomIconButton(
                                Icons.Default.Add,
                                onClick = { grupHeaderBaru = item.group.id; viewModel.onAddHeader(item.group.id) },
                                contentDescription = "Tambah header di ${item.group.nama}",
                                size = 28.dp, padding = 4.dp,
                            )
                        }
                        is CoAGroupedItem.HeaderItem -> Row(
                            Modifier.fillMaxWidth().padding(start = 24.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "${item.header.kodeHeader}  ${item.header.nama}",
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                            )
                            // For an edit, the header's own group is recorded; HeaderDialog
                            // prefers the selected header's group anyway.
                            CustomIconButton(
                                Icons.Default.Edit,
                                onClick = { grupHeaderBaru = item.header.groupId; viewModel.onEditHeader(item.header) },
                                contentDescription = "Ubah header ${item.header.nama}",
                                size = 28.dp, padding = 4.dp,
                            )
                            // Preselects this header, so AkunDialog opens with the next free code
                            // under it.
                            CustomIconButton(
                                Icons.Default.Add,
                                onClick = { headerAkunBaru = item.header; viewModel.onAddNew() },
                                contentDescription = "Tambah akun di ${item.header.nama}",
                                size = 28.dp, padding = 4.dp,
                            )
                        }
                        is CoAGroupedItem.AkunItem -> Column(
                            Modifier.fillMaxWidth().clickable { viewModel.onAkunClicked(item.akun) }
                        ) {
                            // The whole account row is clickable and opens the edit dialog through
                            // onAkunClicked.
                            Row(
                                Modifier.fillMaxWidth().padding(start = 40.dp, top = 4.dp, bottom = 4.dp, end = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(item.akun.kodeAkun, modifier = Modifier.width(110.dp), style = MaterialTheme.typography.bodySmall)
                                Text(item.akun.nama, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                                Text(item.akun.normalPost, modifier = Modifier.width(60.dp), style = MaterialTheme.typography.labelSmall)
                                // The opening balance is shown with thousand separators in a fixed
                                // 110 dp column.
                                Text(
                                    formatThousandSeparator(item.akun.saldoAwal),
                                    modifier = Modifier.width(110.dp),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            HorizontalDivider(Modifier.padding(start = 40.dp), color = MaterialTheme.colorScheme.outlineVariant)
                        }
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            // The snackbar style follows the current toastLevel in state, not the level at the
            // time the message was posted.
            CustomToastSnackbar(it, state.toastLevel)
        }
    }

    // The dialog's fields are remembered without keys, but it leaves composition when closed, so
    // each opening starts from the current account and header.
    if (state.showAkunDialog) {
        AkunDialog(
            akun = state.selectedAkun,
            headerAwal = headerAkunBaru,
            headers = state.headers,
            semuaAkun = state.allAkun,
            isSaving = state.isSaving,
            onSave = viewModel::onSaveAkun,
            onDelete = { viewModel.onDeleteAkun(it); viewModel.onDismissDialog() },
            onDismiss = viewModel::onDismissDialog,
        )
    }
    if (state.showHeaderDialog) {
        HeaderDialog(
            header = state.selectedHeader,
            groupId = state.selectedHeader?.groupId ?: grupHeaderBaru,
            headers = state.headers,
            onSave = viewModel::onSaveHeader,
            onDelete = { viewModel.onDeleteHeader(it); viewModel.onDismissHeaderDialog() },
            onDismiss = viewModel::onDismissHeaderDialog,
        )
    }
}

/** Nomor akun berikutnya di bawah header: kode header + 4 digit urut (mis. 1111011002). */
internal fun kodeAkunBerikutnya(header: AkunHeaderEntity, semuaAkun: List<AkunEntity>): String {
    // Collects every account whose code starts with the header code and keeps the numeric
    // remainder after that prefix. Deleted accounts in the list still count, and a code equal to
    // the header code gives no number and is skipped.
    val terakhir = semuaAkun
        .filter { it.kodeAkun.startsWith(header.kodeHeader) }
        .mapNotNull { it.kodeAkun.removePrefix(header.kodeHeader).toIntOrNull() }
        .maxOrNull() ?: 1000
    // With no numbered accounts the base is 1000, so header 111101 first gives 1111011001. With
    // 1111011001 and 1111011002 present, the next code is 1111011003. Past 9999 the suffix simply
    // grows to five digits.
    return header.kodeHeader + (terakhir + 1).toString().padStart(4, '0')
}

/**
 * Add or edit form for one account; akun is null when adding.
 */
@Composable
private fun AkunDialog(
    akun: AkunEntity?,
    headerAwal: AkunHeaderEntity?,
    headers: List<AkunHeaderEntity>,
    semuaAkun: List<AkunEntity>,
    isSaving: Boolean,
    onSave: (AkunEntity) -> Unit,
    onDelete: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val ubah = akun != null
    // The account's own header wins; otherwise the header preselected from a header row is used,
    // and it may be null.
    var header by remember { mutableStateOf(headers.find { it.id == akun?.headerId } ?: headerAwal) }
    // An existing account keeps its code; a new one gets the next free code under the preselected
    // header, or stays empty when there is none.
    var kode by remember { mutableStateOf(akun?.kodeAkun ?: headerAwal?.let { kodeAkunBerikutnya(it, semuaAkun) }.orEmpty()) }
    var nama by remember { mutableStateOf(akun?.nama.orEmpty()) }
    var normalPost by remember { mutableStateOf(akun?.normalPost ?: "Debet") }
    // A zero opening balance shows as an empty field; other values are shown with thousand
    // separators.
    var saldoAwal by remember { mutableStateOf(akun?.saldoAwal?.let { if (it == 0.0) "" else formatThousandSeparator(it) }.orEmpty()) }
    var galat by remember { mutableStateOf<String?>(null) }
    var konfirmasiHapus by remember { mutableStateOf(false) }

    CustomDialog(
        title = if (ubah) "Ubah Akun" else "Tambah Akun",
        confirmText = if (isSaving) "Menyimpan…" else "Simpan",
        onDismiss = onDismiss,
        onConfirm = {
            val h = header
            val k = kode.trim()
            galat = when {
                // The checks run in order and only the first failure is shown.
                h == null -> "Pilih header akun"
                // The code must be all digits, start with the header code and be longer than it;
                // for example 111101 alone is rejected under header 111101.
                !k.startsWith(h.kodeHeader) || k.length <= h.kodeHeader.length || !k.all(Char::isDigit) ->
                    "Kode akun harus angka berawalan ${h.kodeHeader}"
                nama.isBlank() -> "Nama akun wajib diisi"
                // The duplicate check runs only when adding, and only against accounts not marked
                // deleted.
                !ubah && semuaAkun.any { it.kodeAkun == k && it.isDeleted == 0 } -> "Kode $k sudah dipakai"
                else -> null
            }
            if (galat == null && h != null) {
                // Editing copies the existing entity, so fields not on this form keep their
                // values. A new entity is built with an empty name that the copy then overwrites.
                onSave(
                    (akun ?: AkunEntity(kodeAkun = k, headerId = h.id, nama = "")).copy(
                        kodeAkun = k,
                        headerId = h.id,
                        nama = nama.trim(),
                        normalPost = normalPost,
                        saldoAwal = saldoAwal.toDoubleLocale(),
                    )
                )
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // Headers are matched by their "code name" display text; an unmatched choice sets the
            // header to null.
            CustomExposedDropdown(
                value = header?.let { "${it.kodeHeader} ${it.nama}" }.orEmpty(),
                label = "Header",
                options = headers.map { "${it.kodeHeader} ${it.nama}" },
                onValueChange = { pilihan ->
                    header = headers.find { "${it.kodeHeader} ${it.nama}" == pilihan }
                    if (!ubah) header?.let { kode = kodeAkunBerikutnya(it, semuaAkun) }
                },
                contentDescription = "Header akun",
            )
            // The code cannot be changed once the account exists.
            CustomInput(kode, { kode = it }, label = "Kode Akun", readOnly = ubah, contentDescription = "Kode Akun")
            CustomInput(nama, { nama = it }, label = "Nama Akun", contentDescription = "Nama Akun")
            CustomExposedDropdown(
                value = normalPost,
                label = "Saldo Normal",
                options = listOf("Debet", "Kredit"),
                onValueChange = { normalPost = it },
                contentDescription = "Saldo Normal",
            )
            CustomInput(saldoAwal, { saldoAwal = it }, label = "Saldo Awal", contentDescription = "Saldo Awal")
            galat?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            // Deletion is offered only for an existing account, and it goes through a second
            // confirmation dialog.
            if (ubah) {
                CustomButton(
                    text = "Hapus Akun",
                    onClick = { konfirmasiHapus = true },
                    variant = CustomButtonVariant.Danger,
                )
            }
        }
    }
    if (konfirmasiHapus && akun != null) {
        CustomDialog(
            title = "Hapus Akun",
            message = "Hapus akun ${akun.kodeAkun} ${akun.nama}?",
            confirmText = "Hapus",
            type = DialogType.CRITICAL,
            onConfirm = { konfirmasiHapus = false; onDelete(akun.kodeAkun) },
            onDismiss = { konfirmasiHapus = false },
        )
    }
}

/**
 * Add or edit form for an account header inside one group.
 */
@Composable
private fun HeaderDialog(
    header: AkunHeaderEntity?,
    groupId: Int,
    headers: List<AkunHeaderEntity>,
    onSave: (AkunHeaderEntity) -> Unit,
    onDelete: (Int) -> Unit,
    onDismiss: () -> Unit,
) {
    val ubah = header != null
    // Recomputed when the group or the header list changes. It uses the highest header id in the
    // group, or groupId times 100 when there is none. Group 11 with no headers gives 1101; with
    // 1101 and 1103 it gives 1104.
    val kodeBaru = remember(groupId, headers) {
        val terakhir = headers.filter { it.groupId == groupId }.maxOfOrNull { it.id } ?: (groupId * 100)
        (terakhir + 1).toString()
    }
    // Remembered without a key, so the suggested code is taken only once, when the dialog opens.
    var kode by remember { mutableStateOf(header?.kodeHeader ?: kodeBaru) }
    var nama by remember { mutableStateOf(header?.nama.orEmpty()) }
    var galat by remember { mutableStateOf<String?>(null) }

    CustomDialog(
        title = if (ubah) "Ubah Header" else "Tambah Header",
        confirmText = "Simpan",
        onDismiss = onDismiss,
        onConfirm = {
            val id = kode.trim().toIntOrNull()
            galat = when {
                // The code must parse as an integer and its trimmed text must start with the group
                // number; 1201 is rejected in group 11.
                id == null || !kode.trim().startsWith(groupId.toString()) -> "Kode header harus angka berawalan $groupId"
                nama.isBlank() -> "Nama header wajib diisi"
                // Adding rejects an id already used by any header in the list, whatever its group;
                // the entity is then saved with the parsed id, the dialog's group and the trimmed
                // name.
                !ubah && headers.any { it.id == id } -> "Kode $id sudah dipakai"
                else -> null
            }
            if (galat == null && id != null) onSave(AkunHeaderEntity(id, groupId, nama.trim()))
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // A header's code cannot be changed once it exists.
            CustomInput(kode, { kode = it }, label = "Kode Header", readOnly = ubah, contentDescription = "Kode Header")
            CustomInput(nama, { nama = it }, label = "Nama Header", contentDescription = "Nama Header")
            galat?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            if (ubah && header != null) {
                // Deletion here has no confirmation step; CoAScreen closes the dialog right after
                // the request.
                CustomButton(text = "Hapus Header", onClick = { onDelete(header.id) }, variant = CustomButtonVariant.Danger)
            }
        }
    }
}
