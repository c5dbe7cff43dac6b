/*
 * Screen for managing the open tenant's database: it shows the active file's tenant, path, size
 * and mode, and offers backup, restore from a listed backup, reindex, transfer to or from the
 * server, a data-folder check and resets of transactions or customer points. All screen state
 * lives in remembered Compose state. The restore, transfer and reset buttons only set a pending
 * value (`akanDipulihkan`, `akanTransfer`, `akanReset`). A dialog drawn after the main `Box`
 * appears while that value is non-null; confirming clears it and launches the work in `scope`. The
 * shared `sibuk` flag disables the buttons and shows the progress bar while work runs, and `lapor`
 * reports each result.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backup
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.CloudUpload
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.maintenance.TemuanDiagnosa
import snr.keikopos.db.maintenance.TingkatTemuan
import snr.keikopos.db.maintenance.daftarCadangan
import snr.keikopos.db.maintenance.pathDatabaseAktif
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.DatabaseTransferService
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill

/** Tampilkan [pesan] sebagai toast bertingkat [level]. */
internal fun lapor(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    pesan: String,
    level: ToastLevel,
) {
    // The level goes into shared state that the `SnackbarHost` content reads, so the toast draws
    // in the right colour. A later call changes the colour at once, even while an earlier snackbar
    // is still queued or visible.
    toastLevel.value = level
    // `showSnackbar` suspends until the snackbar is dismissed, so it gets its own coroutine and
    // `lapor` returns immediately.
    scope.launch { snackbarHostState.showSnackbar(pesan) }
}

/**
 * Callers set the flag to true before long work and back to false after it. While it is true,
 * every button whose `enabled` checks `!sibuk.value` is disabled and the progress bar shows.
 */
internal fun setSibuk(sibuk: MutableState<Boolean>, nilai: Boolean) {
    sibuk.value = nilai
}

/** Ukuran DB aktif termasuk jurnal WAL-nya (isi yang belum dipindah ke berkas utama). */
private fun ukuranDatabaseAktif(): Long = pathDatabaseAktif().let { File(it).length() + File("$it-wal").length() }

/**
 * Kelola database tenant yang terbuka: backup ke folder `backup/` dan pulihkan dari salah satu
 * cadangan, bangun ulang indeks, dan periksa folder data. Tiap aksi tercatat di log aktivitas.
 */
@Composable
fun KelolaDatabaseScreen(onBackClick: () -> Unit) {
    // Coroutines started here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Shared busy flag for backup, restore, reindex, transfer and reset.
    val sibuk = remember { mutableStateOf(false) }
    val temuan = remember { mutableStateOf<List<TemuanDiagnosa>>(emptyList()) }
    // Kept apart from `sibuk`, so the folder check can run while a backup or transfer is busy, and
    // the reverse.
    val diagnosaSibuk = remember { mutableStateOf(false) }
    // Read once on first composition. It is reread only after a backup or a transaction reset, so
    // the list stays as it was until then.
    var cadangan by remember { mutableStateOf(daftarCadangan()) }
    // Reread after restore, reset and transfer, the actions that can replace or change the
    // database file.
    var ukuranDb by remember { mutableStateOf(ukuranDatabaseAktif()) }
    // A non-null value opens the restore dialog for that backup file; null means no dialog.
    var akanDipulihkan by remember { mutableStateOf<File?>(null) }
    // Holds "kirim" or "unduh", and that choice picks the dialog text and the call made; null
    // hides the dialog.
    var akanTransfer by remember { mutableStateOf<String?>(null) }
    // Holds "transaksi" or "point"; any value other than "transaksi" takes the point-reset path.
    var akanReset by remember { mutableStateOf<String?>(null) }
    // Read on every recomposition. When null (the built-in DB), the restore and transfer buttons
    // are disabled and their dialogs never show.
    val pemilik = DatabaseHelper.pemilikDb

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Kelola Database", subtitle = pathDatabaseAktif(), onBack = onBackClick)
            // Shown only while `sibuk` is true, above the scrolling content.
            if (sibuk.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
            ) {
                Kartu("Database Aktif") {
                    Baris("Tenant", pemilik ?: "(DB bawaan)")
                    Baris("Berkas", pathDatabaseAktif())
                    // `%,d` groups digits by the default locale, e.g. 1234567 shows as "1,234,567
                    // byte" in an English locale.
                    Baris("Ukuran", "%,d byte".format(ukuranDb))
                    Baris("Mode", SessionManager.getInstance().operationMode)
                }
                Kartu("Backup & Restore") {
                    CustomButton(
                        "Backup Sekarang",
                        onClick = {
                            scope.launch {
                                // The list is reread only after `backupDatabase` returns, so a new
                                // backup file appears in the list.
                                backupDatabase(sibuk, scope, toastLevel, snackbarHostState)
                                cadangan = daftarCadangan()
                            }
                        },
                        icon = Icons.Default.Backup,
                        enabled = !sibuk.value,
                        fillMaxWidth = false,
                    )
                    // Placeholder shown when no backup files are found.
                    if (cadangan.isEmpty()) {
                        Text("Belum ada cadangan.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    cadangan.forEach { berkas ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(berkas.name, style = MaterialTheme.typography.bodyMedium)
                                // The size is read from disk on each recomposition of this row.
                                Text("%,d byte".format(berkas.length()), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            // Only records the chosen file; the restore itself runs after the
                            // dialog is confirmed. Needs a known tenant and no running action.
                            TextButton(onClick = { akanDipulihkan = berkas }, enabled = !sibuk.value && pemilik != null) {
                                Text("Pulihkan")
                            }
                        }
                    }
                }
                Kartu("Perawatan") {
                    Text(
                        "Bangun ulang semua indeks lalu periksa keutuhan database.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Shares `sibuk` with backup and restore, so reindex cannot start while either
                    // is running.
                    CustomButton(
                        "Reindex",
                        onClick = { scope.launch { runReindex(sibuk, scope, toastLevel, snackbarHostState) } },
                        icon = Icons.Default.Build,
                        enabled = !sibuk.value,
                        fillMaxWidth = false,
                        variant = CustomButtonVariant.Neutral,
                    )
                }
                // Card hidden only for the exact string "STAND_ALONE"; any other mode value shows
                // it.
                if (SessionManager.getInstance().operationMode != "STAND_ALONE") {
                    Kartu("Transfer Database") {
                        Text(
                            "Kirim database perangkat ini ke server, atau ganti database perangkat ini dengan milik server.",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                            // Opens the upload confirmation.
                            CustomButton(
                                "Kirim ke Server",
                                onClick = { akanTransfer = "kirim" },
                                icon = Icons.Default.CloudUpload,
                                enabled = !sibuk.value && pemilik != null,
                                fillMaxWidth = false,
                                variant = CustomButtonVariant.Neutral,
                            )
                            // Opens the download confirmation; after a successful download the
                            // session is reloaded.
                            CustomButton(
                                "Unduh dari Server",
                                onClick = { akanTransfer = "unduh" },
                                icon = Icons.Default.CloudDownload,
                                enabled = !sibuk.value && pemilik != null,
                                fillMaxWidth = false,
                                variant = CustomButtonVariant.Neutral,
                            )
                        }
                    }
                }
                // Diagnosis results are kept in `temuan` and rendered below the button.
                Kartu("Periksa Folder Data") {
                    CustomButton(
                        "Periksa",
                        onClick = {
                            diagnosaSibuk.value = true
                            scope.launch { muatTemuanDiagnosa(temuan, diagnosaSibuk) }
                        },
                        icon = Icons.Default.FolderOpen,
                        enabled = !diagnosaSibuk.value,
                        isLoading = diagnosaSibuk.value,
                        fillMaxWidth = false,
                        variant = CustomButtonVariant.Neutral,
                    )
                    // One row per finding: a severity pill, then the title and optional detail.
                    temuan.value.forEach { t ->
                        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), verticalAlignment = Alignment.Top) {
                            ErpStatusPill(
                                when (t.tingkat) {
                                    TingkatTemuan.KRITIS -> IssueSeverity.CRITICAL.label
                                    TingkatTemuan.PERINGATAN -> IssueSeverity.WARNING.label
                                    TingkatTemuan.INFO -> IssueSeverity.INFO.label
                                },
                                tone = when (t.tingkat) {
                                    TingkatTemuan.KRITIS -> ErpPillTone.DANGER
                                    TingkatTemuan.PERINGATAN -> ErpPillTone.WARNING
                                    TingkatTemuan.INFO -> ErpPillTone.INFO
                                },
                            )
                            Column {
                                Text(t.judul, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                                // Blank detail lines are skipped rather than leaving an empty text
                                // row.
                                if (t.rincian.isNotBlank()) {
                                    Text(t.rincian, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                }
                            }
                        }
                    }
                }
                Kartu("Reset Data") {
                    Text(
                        "Hapus semua transaksi (stok ikut dinolkan; backup dibuat dulu), atau nolkan poin semua customer.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Unlike restore and transfer, both reset buttons need only `!sibuk`, not a
                    // known tenant.
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        CustomButton(
                            "Reset Transaksi",
                            onClick = { akanReset = "transaksi" },
                            icon = Icons.Default.DeleteSweep,
                            enabled = !sibuk.value,
                            fillMaxWidth = false,
                            variant = CustomButtonVariant.Neutral,
                        )
                        CustomButton(
                            "Reset Point",
                            onClick = { akanReset = "point" },
                            icon = Icons.Default.RestartAlt,
                            enabled = !sibuk.value,
                            fillMaxWidth = false,
                            variant = CustomButtonVariant.Neutral,
                        )
                    }
                }
            }
        }
        // Placed last in the `Box`, so toasts draw above the scrolling content at the bottom.
        SnackbarHost(
            snackbarHostState,
            Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
        ) { CustomToastSnackbar(it, toastLevel.value) }
    }

    // Copied to a local `val` so the smart cast to non-null holds. The dialog and its confirm
    // lambda keep this file even after `akanDipulihkan` is cleared.
    val berkas = akanDipulihkan
    if (berkas != null && pemilik != null) {
        CustomDialog(
            title = "Pulihkan database?",
            message = "Seluruh data tenant $pemilik diganti dengan isi ${berkas.name}. " +
                "Database sekarang disalin dulu di samping berkasnya.",
            confirmText = "Pulihkan",
            type = DialogType.CRITICAL,
            onDismiss = { akanDipulihkan = null },
            onConfirm = {
                akanDipulihkan = null
                scope.launch {
                    // Busy is set before the IO work and cleared after it.
                    setSibuk(sibuk, true)
                    val hasil = withContext(Dispatchers.IO) {
                        DatabaseTransferService.pulihkanDariBerkas(pemilik, berkas.absolutePath).also {
                            // The session is reloaded from the restored DB only on success, still
                            // on the IO thread and before busy is cleared.
                            if (it.sukses) SessionManager.getInstance().muatUlangSesiDariDb()
                        }
                    }
                    setSibuk(sibuk, false)
                    // After a restore the file and WAL sizes change, so the size is read again.
                    ukuranDb = ukuranDatabaseAktif()
                    // `sukses` picks Success or Danger; the service's own message is shown either
                    // way.
                    lapor(scope, toastLevel, snackbarHostState, hasil.pesan, if (hasil.sukses) ToastLevel.Success else ToastLevel.Danger)
                }
            },
        )
    }
    // Local copy for the smart cast and for the confirm lambda, which runs after `akanReset` is
    // set to null.
    val reset = akanReset
    if (reset != null) {
        CustomDialog(
            title = if (reset == "transaksi") "Reset semua transaksi?" else "Reset poin customer?",
            message = if (reset == "transaksi") {
                "Semua transaksi ditandai terhapus dan stok semua barang dinolkan. Database dibackup dulu."
            } else {
                "Poin semua customer dijadikan 0."
            },
            confirmText = "Reset",
            type = DialogType.CRITICAL,
            onDismiss = { akanReset = null },
            onConfirm = {
                akanReset = null
                scope.launch {
                    // The dialog says a backup is made first, so the backup list is reread after
                    // the reset.
                    if (reset == "transaksi") {
                        resetDatabaseAction(sibuk, scope, toastLevel, snackbarHostState)
                        cadangan = daftarCadangan()
                    } else {
                        try {
                            // `resetPoint` runs on IO; its `customerDireset` count goes into the
                            // success toast, e.g. "Poin 12 customer dinolkan".
                            val hasil = withContext(Dispatchers.IO) { resetPoint() }
                            lapor(scope, toastLevel, snackbarHostState, "Poin ${hasil.customerDireset} customer dinolkan", ToastLevel.Success)
                        } catch (e: Exception) {
                            lapor(scope, toastLevel, snackbarHostState, "Reset point gagal: ${e.message}", ToastLevel.Danger)
                        }
                    }
                    // Runs after both branches.
                    ukuranDb = ukuranDatabaseAktif()
                }
            },
        )
    }
    // Local copy of the direction so the lambdas see "kirim" or "unduh" after `akanTransfer` is
    // cleared.
    val arah = akanTransfer
    if (arah != null && pemilik != null) {
        CustomDialog(
            title = if (arah == "kirim") "Kirim database ke server?" else "Unduh database dari server?",
            message = if (arah == "kirim") {
                "Seluruh data tenant $pemilik di server diganti dengan database perangkat ini."
            } else {
                "Seluruh data tenant $pemilik di perangkat ini diganti dengan database server."
            },
            confirmText = if (arah == "kirim") "Kirim" else "Unduh",
            type = DialogType.CRITICAL,
            onDismiss = { akanTransfer = null },
            onConfirm = {
                akanTransfer = null
                scope.launch {
                    setSibuk(sibuk, true)
                    // `finally` clears `sibuk` even when a transfer call throws. The exception
                    // then leaves the coroutine, and the size refresh and toast below are skipped.
                    val hasil = try {
                        withContext(Dispatchers.IO) {
                            if (arah == "kirim") {
                                // Upload leaves the local database as it is, so no session reload
                                // follows.
                                kirimDatabase(pemilik, RepositoryHelper.defaultHttpClient)
                            } else {
                                unduhDatabase(pemilik, RepositoryHelper.defaultHttpClient).also {
                                    // A download replaces the local data, so on success the
                                    // session is reloaded from the new DB before busy clears.
                                    if (it.sukses) SessionManager.getInstance().muatUlangSesiDariDb()
                                }
                            }
                        }
                    } finally {
                        setSibuk(sibuk, false)
                    }
                    ukuranDb = ukuranDatabaseAktif()
                    lapor(scope, toastLevel, snackbarHostState, hasil.pesan, if (hasil.sukses) ToastLevel.Success else ToastLevel.Danger)
                }
            },
        )
    }
}

/**
 * Card capped at 760 dp wide: a semibold title, then the content in a column with small spacing.
 */
@Composable
private fun Kartu(judul: String, isi: @Composable ColumnScope.() -> Unit) {
    CommonSurfaceCard(Modifier.widthIn(max = 760.dp).fillMaxWidth(), contentPadding = CommonUiDimens.spacingMd) {
        Text(judul, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        Column(Modifier.padding(top = CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs), content = isi)
    }
}

/**
 * Label text is at least 80 dp wide, so values in consecutive rows line up when the labels are
 * short.
 */
@Composable
private fun Baris(label: String, nilai: String) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.widthIn(min = 80.dp), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(nilai, style = MaterialTheme.typography.bodySmall)
    }
}
