/*
 * Runs JurnalChecker over every journal, lists the issues it finds, and lets the user open one
 * journal's lines and point a line at another account. All screen state lives in separate
 * MutableState objects created in CekJurnalScreen and passed by reference to the item and action
 * helpers, to cekJurnalScreenLoadDetail and to saveEditedDetail, which write into them from
 * coroutines on the screen's scope. The detail loader fills the head, the lines and the active
 * account codes before it raises showDetailState. The save path writes the line, reloads the lines
 * and runs the check again so the issue list follows. Each writer sets toastLevelState right
 * before showing its snackbar, because the single snackbar host reads that level to style every
 * message.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.feature.shared.CariAkun
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.JurnalChecker
import snr.keikopos.shared.repository.JurnalRepository
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * Cek Jurnal: periksa semua jurnal (tidak balance, akun tidak ada di CoA). Klik satu temuan untuk
 * melihat baris jurnalnya; akun baris yang salah bisa diganti dengan akun CoA yang ada.
 */
@Composable
fun CekJurnalScreen(onBack: () -> Unit) {
    // Read on each recomposition and handed to every loader and action below.
    val db = DatabaseHelper.getDatabase()
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val erp = rememberErpColors()
    // Stays null until the first check, so the summary text and the issue list start empty.
    val resultState = remember { mutableStateOf<JurnalChecker.CheckResult?>(null) }
    val allAkunKodesState = remember { mutableStateOf<List<String>>(emptyList()) }
    val detailHeadState = remember { mutableStateOf<JurnalHeadEntity?>(null) }
    val detailDetailsState = remember { mutableStateOf<List<JurnalDetailEntity>>(emptyList()) }
    val showDetailState = remember { mutableStateOf(false) }
    // Null falls back to Info in the snackbar host.
    val toastLevelState = remember { mutableStateOf<ToastLevel?>(null) }
    // Id of the one journal line whose account editor is open; null means none is open.
    val editingDetailIdState = remember { mutableStateOf<String?>(null) }
    val editedKodeAkunState = remember { mutableStateOf("") }
    val editedNamaAkunState = remember { mutableStateOf("") }
    val showCariAkunState = remember { mutableStateOf(false) }
    // Drives the loading state of the check button.
    val memeriksa = remember { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Cek Jurnal", "Diagnosa jurnal tidak balance dan akun tidak valid", onBack = onBack)
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomButton(
                    "Cek Sekarang",
                    onClick = {
                        scope.launch {
                            // The flag goes up before the check and comes down after it; because
                            // runCatching absorbs any failure, the reset further down still runs
                            // and the spinner stops.
                            memeriksa.value = true
                            runCatching { JurnalChecker(db).check() }
                                .onSuccess { resultState.value = it }
                                .onFailure {
                                    // Set before the snackbar is shown so the host styles it as
                                    // Danger.
                                    toastLevelState.value = ToastLevel.Danger
                                    // showSnackbar suspends until the message is dismissed, so it
                                    // runs in a child coroutine and the loading flag resets
                                    // without waiting for it.
                                    launch { snackbar.showSnackbar("Gagal memeriksa: ${it.message}") }
                                }
                            memeriksa.value = false
                        }
                    },
                    isLoading = memeriksa.value,
                    fillMaxWidth = false,
                )
                // Shows the count of checked journals and of issues only after a check has
                // finished.
                resultState.value?.let {
                    Text(
                        if (it.issues.isEmpty()) "${it.totalJurnal} jurnal diperiksa — tidak ada masalah"
                        else "${it.totalJurnal} jurnal diperiksa — ${it.issues.size} masalah",
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            // Before any check this is an empty list, so the LazyColumn has zero items.
            val items = resultState.value?.issues.orEmpty()
            // Built again on every recomposition with the current issues, so the index passed to
            // it always refers to this same list.
            val itemContent = CekJurnalIssueItem(
                items, scope, db, erp, snackbar, allAkunKodesState, detailHeadState, detailDetailsState, showDetailState, toastLevelState,
            )
            LazyColumn(
                Modifier.fillMaxSize().padding(horizontal = CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
            ) {
                // Items are sized from items.size and the content type provider indexes the same
                // list; no key is supplied, so rows are identified by position.
                items(
                    items.size,
                    contentType = CekJurnalItemContentTypeProvider({ it.issueType }, items),
                ) { index -> itemContent(this, index) }
            }
        }
        // The level is read when each snackbar appears, so it must be set before showSnackbar is
        // called.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            CustomToastSnackbar(it, toastLevelState.value ?: ToastLevel.Info)
        }
    }

    // Copied into a local so the null check below can smart-cast it; the dialog needs both the
    // flag and a loaded head.
    val head = detailHeadState.value
    if (showDetailState.value && head != null) {
        // Closing the dialog either way also clears the line being edited, so reopening a journal
        // does not show a stale editor.
        CustomDialog(
            title = "Jurnal ${head.noTrx}",
            message = "${head.tanggal} · ${head.keterangan}",
            confirmText = "Tutup",
            buttonCount = 1,
            onConfirm = { showDetailState.value = false; setEditingDetailId(editingDetailIdState, null) },
            onDismiss = { showDetailState.value = false; setEditingDetailId(editingDetailIdState, null) },
        ) {
            Column(Modifier.width(560.dp).heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                detailDetailsState.value.forEach { d ->
                    val valid = d.kodeAkun in allAkunKodesState.value
                    // A line's account text turns to the error colour when its code is not among
                    // the active account codes loaded together with the dialog.
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = CekJurnalSelectDetailAction(d, editingDetailIdState, editedKodeAkunState, editedNamaAkunState)),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "${d.kodeAkun} ${d.namaAkun}",
                            Modifier.weight(1f),
                            color = if (valid) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Zero or negative amounts leave the cell empty, so each line shows only
                        // its positive side.
                        Text(if (d.debet > 0) formatThousandSeparator(d.debet) else "", Modifier.width(100.dp), style = MaterialTheme.typography.bodySmall)
                        Text(if (d.kredit > 0) formatThousandSeparator(d.kredit) else "", Modifier.width(100.dp), style = MaterialTheme.typography.bodySmall)
                    }
                    // Only the line whose id matches the editing state shows the editor, so at
                    // most one is open at a time.
                    if (editingDetailIdState.value == d.id) {
                        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                            // The supporting text shows the account name when it is not blank, as
                            // filled in by the picker or by a save.
                            CustomInput(
                                editedKodeAkunState.value,
                                CekJurnalKodeAkunChange(editedKodeAkunState),
                                label = "Kode akun baru",
                                supportingText = editedNamaAkunState.value.ifBlank { null },
                                modifier = Modifier.weight(1f),
                            )
                            CekJurnalSearchButton(showCariAkunState)
                            // The save action receives the line and every state it has to update
                            // after writing.
                            CustomButton(
                                "Simpan",
                                onClick = CekJurnalSaveEditedDetailAction(
                                    d, scope, db, snackbar, detailDetailsState, editedKodeAkunState, editedNamaAkunState,
                                    detailHeadState, editingDetailIdState, toastLevelState, resultState,
                                ),
                                fillMaxWidth = false,
                            )
                            CustomButton(
                                "Batal",
                                onClick = CekJurnalClearEditingDetailIdAction(editingDetailIdState),
                                variant = CustomButtonVariant.Neutral,
                                fillMaxWidth = false,
                            )
                        }
                    }
                }
            }
        }
    }
    // The account picker sheet opens over the dialog while this flag is set.
    if (showCariAkunState.value) {
        CommonResponsiveSheet(true, { setShowCariAkun(showCariAkunState, false) }) {
            // Picking an account fills both the code and the name fields and then closes the
            // sheet; dismissing the sheet only closes it.
            CariAkun({ setShowCariAkun(showCariAkunState, false) }) { kode, nama ->
                setEditedKodeAkun(editedKodeAkunState, kode)
                setEditedNamaAkun(editedNamaAkunState, nama)
                setShowCariAkun(showCariAkunState, false)
            }
        }
    }
}

/**
 * Plain setters, so lambdas and action classes can write the shared state objects without holding
 * their own copies.
 */
internal fun setEditingDetailId(state: MutableState<String?>, id: String?) { state.value = id }
internal fun setEditedKodeAkun(state: MutableState<String>, value: String) { state.value = value }
internal fun setEditedNamaAkun(state: MutableState<String>, value: String) { state.value = value }
internal fun setShowCariAkun(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Buka/tutup pencari akun. */
internal class CekJurnalToggleCariAkun(private val showCariAkunState: MutableState<Boolean>) : () -> Unit {
    /**
     * Flips the current value, so the same call opens and closes the picker.
     */
    override fun invoke() = setShowCariAkun(showCariAkunState, !showCariAkunState.value)
}

/** Muat jurnal bernomor [noTrx] dan barisnya ke dialog detail, beserta daftar kode akun CoA yang aktif. */
internal fun cekJurnalScreenLoadDetail(
    scope: CoroutineScope,
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    allAkunKodesState: MutableState<List<String>>,
    detailHeadState: MutableState<JurnalHeadEntity?>,
    detailDetailsState: MutableState<List<JurnalDetailEntity>>,
    showDetailState: MutableState<Boolean>,
    toastLevelState: MutableState<ToastLevel?>,
    noTrx: String,
) {
    // Runs on the caller's scope, so it is cancelled together with the screen.
    scope.launch {
        val head = db.jurnalHeadDao().selectByNoTrx(noTrx)
        // When no journal matches, a Warning snackbar is shown and every dialog state is left as
        // it was.
        if (head == null) {
            toastLevelState.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Jurnal $noTrx tidak ditemukan")
            return@launch
        }
        // first() takes the current snapshot of the account flow; accounts with isDeleted other
        // than 0 are left out, so lines pointing to them show as invalid.
        allAkunKodesState.value = db.akunDao().getAllAkun().first().filter { it.isDeleted == 0 }.map { it.kodeAkun }
        detailHeadState.value = head
        detailDetailsState.value = db.jurnalDetailDao().selectByHeadId(head.id)
        // Raised last, so the dialog composes with the head, the lines and the valid codes already
        // in place.
        showDetailState.value = true
    }
}

/**
 * Ganti akun baris [detailId] dengan kode yang diisi (harus akun CoA yang aktif; periode jurnal
 * harus terbuka), lalu muat ulang baris dan hasil pemeriksaan.
 */
internal fun saveEditedDetail(
    scope: CoroutineScope,
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    detailDetailsState: MutableState<List<JurnalDetailEntity>>,
    editedKodeAkunState: MutableState<String>,
    editedNamaAkunState: MutableState<String>,
    detailHeadState: MutableState<JurnalHeadEntity?>,
    editingDetailIdState: MutableState<String?>,
    toastLevelState: MutableState<ToastLevel?>,
    resultState: MutableState<JurnalChecker.CheckResult?>,
    detailId: String,
) {
    scope.launch {
        // Any throw inside this block, including the error() checks, becomes the failure message;
        // a null result means the save went through.
        val pesan = runCatching {
            val head = detailHeadState.value ?: error("Jurnal tidak dipilih")
            // Runs before any lookup or write, so if it throws, nothing in the database changes.
            JurnalRepository(db).ensurePeriodEditable(head.tanggal)
            val kode = editedKodeAkunState.value.trim()
            // An account with isDeleted other than 0 is treated the same as a missing one.
            val akun = db.akunDao().selectByKodeAkun(kode)?.takeIf { it.isDeleted == 0 } ?: error("Akun $kode tidak ada di CoA")
            val detail = db.jurnalDetailDao().selectById(detailId) ?: error("Baris jurnal tidak ditemukan")
            // rowVersion is the later of the current time and the old version plus one, so it
            // always grows: with an old version of 2000 and a clock reading 1500 it becomes 2001.
            // isSynced = 0 queues the line for sending.
            db.jurnalDetailDao().upsertDetails(
                listOf(detail.copy(kodeAkun = akun.kodeAkun, namaAkun = akun.nama, rowVersion = maxOf(System.currentTimeMillis(), detail.rowVersion + 1), isSynced = 0))
            )
            // Replaces whatever name the picker showed with the name stored in the account table.
            editedNamaAkunState.value = akun.nama
            // Lines are read back from the database, so the dialog shows what was actually stored.
            detailDetailsState.value = db.jurnalDetailDao().selectByHeadId(head.id)
            // Closes the editor row only after the write and the reload have succeeded.
            editingDetailIdState.value = null
            // The full check runs again so that fixed issues drop out of the list behind the
            // dialog.
            resultState.value = JurnalChecker(db).check()
        }.fold({ null }, { it.message ?: it::class.simpleName })
        // The level is set before showSnackbar, which suspends until the message is dismissed.
        toastLevelState.value = if (pesan == null) ToastLevel.Success else ToastLevel.Danger
        snackbarHostState.showSnackbar(pesan?.let { "Gagal menyimpan: $it" } ?: "Akun baris jurnal diperbarui")
    }
}
