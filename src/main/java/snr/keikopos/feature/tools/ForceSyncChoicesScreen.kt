/*
 * Lets the operator start one of five forced sync operations on the shared BackgroundSyncManager,
 * and shows live progress and the latest outcome. Every button only stores its AksiForceSync in
 * aksiMenunggu. The dialog at the end of the Box is drawn from that state; on confirm it clears
 * the state and calls the action's jalankan lambda. The screen never reads a result from those
 * calls. Instead it collects isSyncing, syncProgress and forceSyncReport from the manager and
 * redraws the progress and report cards whenever the manager publishes new values.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.ForceSyncReport
import snr.keikopos.shared.repository.SyncProgress
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft
import snr.keikopos.ui2.theme.ErpTypography
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.util.escapeBack

@Composable
fun ForceSyncChoicesScreen(
    onBack: () -> Unit
) {
    // The true/false value is read when each button is clicked, so a tap made while a sync is
    // running is ignored and no dialog opens.
    val isSyncing by BackgroundSyncManager.isSyncing.collectAsState()
    // This only feeds SyncProgressCard, which is shown just while isSyncing is true, so progress
    // values published outside a sync are never drawn.
    val progress by BackgroundSyncManager.syncProgress.collectAsState()
    // The report stays shown for as long as the manager keeps a value here; while it is null, no
    // report card is drawn.
    val report by BackgroundSyncManager.forceSyncReport.collectAsState()
    // ERP colours are used only when CommonUiDimens.isDesktopLayoutActive() is true; otherwise
    // every branch below falls back to MaterialTheme colours or the theme constants.
    val erp = rememberErpColors()

    // Tiap tombol sync selalu minta konfirmasi dulu — konsekuensinya berbeda-beda di
    // tiap aksi, jadi aksi yang dipilih ditahan di sini sampai dikonfirmasi.
    var aksiMenunggu by remember { mutableStateOf<AksiForceSync?>(null) }

    // Konsekuensi per tombol disimpan eksplisit supaya dialog konfirmasi menyebutkan
    // sampai mana aksi itu berefek dan apakah bisa dibatalkan.
    val aksiUploadTransaksi = remember {
        // Each AksiForceSync carries everything the dialog needs. nama becomes the title, ringkas
        // the lead text and konsekuensi the bullet list. tombol labels the confirm button, and
        // kritikal picks the dialog type and closing warning. jalankan is the manager call that
        // runs only after confirmation. remember keeps the same instance across recompositions, so
        // the object stored in aksiMenunggu matches one of these five.
        AksiForceSync(
            nama = "Upload Sekarang (Transaksi)",
            ringkas = "Mengirim semua transaksi di perangkat ini yang belum tersinkron ke server.",
            konsekuensi = listOf(
                "Transaksi yang sudah terkirim TIDAK bisa ditarik kembali dari server — pastikan datanya memang sudah benar sebelum melanjutkan.",
                "Butuh koneksi ke server. Kalau gagal di tengah jalan, transaksinya tetap ada di perangkat dan bisa dikirim lagi nanti (tidak ada data yang hilang).",
                "Perangkat lain baru melihat transaksi ini setelah mereka menarik data."
            ),
            tombol = "Upload Sekarang",
            kritikal = false,
            jalankan = { BackgroundSyncManager.forcePushTransactions() }
        )
    }
    // The label says download, but the text describes a full sync that uploads pending local
    // changes first; jalankan calls forcePullTransactions.
    val aksiDownloadTransaksi = remember {
        AksiForceSync(
            nama = "Download Sekarang (Transaksi)",
            ringkas = "Menjalankan sinkronisasi penuh: transaksi yang belum tersinkron DI-UPLOAD dulu, lalu transaksi baru dari server diunduh.",
            konsekuensi = listOf(
                "Sama seperti sync biasa, bukan hanya mengunduh: perubahan lokal yang belum terkirim ikut dikirim ke server lebih dulu.",
                "Kalau baris yang sama diubah di dua perangkat, yang versinya paling baru yang menang — perubahan yang kalah tertimpa.",
                "Perlu waktu lebih lama kalau transaksi yang harus diperiksa banyak."
            ),
            tombol = "Download Sekarang",
            kritikal = false,
            jalankan = { BackgroundSyncManager.forcePullTransactions() }
        )
    }
    // This action is in the transaction card and runs forceResendMissingTransactions; kritikal is
    // false, so its dialog uses the WARNING type.
    val aksiKirimUlang = remember {
        AksiForceSync(
            nama = "Kirim Ulang Transaksi",
            ringkas = "Mencari faktur Jual & nota Beli yang sudah ditandai tersinkron padahal belum ada di server, lalu mengirim ulang hanya yang belum sampai.",
            konsekuensi = listOf(
                "Nota yang SUDAH ada di server dilewati — tujuannya supaya stok tidak tergandakan.",
                "Nota yang belum sampai ke server akan muncul di server dan stoknya bergerak di perangkat lain.",
                "Prosesnya memeriksa nota satu per satu, jadi bisa lama dan butuh koneksi yang stabil."
            ),
            tombol = "Kirim Ulang",
            kritikal = false,
            jalankan = { BackgroundSyncManager.forceResendMissingTransactions() }
        )
    }
    // Only master data is pushed, through forcePushMasterData; the transaction buttons above go to
    // separate manager calls.
    val aksiUploadMaster = remember {
        AksiForceSync(
            nama = "Upload Sekarang (Master Data)",
            ringkas = "Mengirim barang, customer, supplier, dan master lain yang belum tersinkron ke server.",
            konsekuensi = listOf(
                "Master yang versinya paling baru yang menang: perubahan dari perangkat ini bisa menimpa master yang ada di perangkat lain.",
                "Master bisa dipakai perangkat lain untuk transaksi begitu terkirim, jadi pastikan kode/harga/satuan sudah benar.",
                "Data transaksi tidak tersentuh oleh aksi ini."
            ),
            tombol = "Upload Sekarang",
            kritikal = false,
            jalankan = { BackgroundSyncManager.forcePushMasterData() }
        )
    }
    // This is the only action with kritikal = true. Its dialog therefore gets DialogType.CRITICAL,
    // an error-coloured heading and the cannot-be-undone line, and its confirm button reads "Timpa
    // Master Lokal" instead of a generic label.
    val aksiDownloadMaster = remember {
        AksiForceSync(
            nama = "Download Sekarang (Master Data)",
            ringkas = "Mengunduh ULANG seluruh data master dari server tanpa melihat kapan terakhir tersinkron.",
            konsekuensi = listOf(
                "Master lokal DITIMPA versi server — perubahan master di perangkat ini yang belum ter-upload akan HILANG.",
                "Perubahan yang baru dilakukan di perangkat lain pun hanya terunduh kalau sudah tersimpan di server; kalau belum, yang terunduh masih versi lama.",
                "Semua perangkat sebaiknya sudah menyelesaikan upload sebelum aksi ini dipakai, supaya tidak ada perubahan yang saling menimpa.",
                "Data transaksi (jual, beli, kas, stok bergerak) TIDAK dihapus oleh aksi ini."
            ),
            tombol = "Timpa Master Lokal",
            kritikal = true,
            jalankan = { BackgroundSyncManager.forcePullAllMasterData() }
        )
    }

    // A Box is the root so that the confirmation dialog, the last child, is composed on top of the
    // column. escapeBack(onBack) wires the back gesture to the same callback the top bar uses.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .escapeBack(onBack)
    ) {

        Column(modifier = Modifier.fillMaxSize()) {
            CommonTopAppBar(
                title = "Tarik Data Master",
                subtitle = "Sinkronisasi paksa (push/pull)",
                onBack = onBack,
                actions = {}
            )

            // The cards stack top to bottom with equal spacing: transactions, master data, then
            // the progress card (only while syncing), then the report card (only when a report
            // exists).
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(CommonUiDimens.spacingMd),
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
            ) {
                // Transaksi Section
                CommonSurfaceCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.padding(CommonUiDimens.spacingMd),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        // Each heading picks both style and colour from the same desktop check. On
                        // desktop both come from the ERP theme; otherwise they come from
                        // MaterialTheme. The master heading below uses neonAqua in place of the
                        // primary colour.
                        Text(
                            text = "Transaksi",
                            style = if (CommonUiDimens.isDesktopLayoutActive()) {
                                ErpTypography.sectionHeader
                            } else {
                                MaterialTheme.typography.titleMedium
                            },
                            fontWeight = FontWeight.Bold,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) {
                                erp.accentPrimary
                            } else {
                                MaterialTheme.colorScheme.primary
                            }
                        )
                        Text(
                            text = "Sinkronkan data transaksi (jual, beli, kas, dll)",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) {
                                erp.textSecondary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A click does not start the sync. It only stores the action so the
                            // confirmation dialog opens. If isSyncing is true at click time,
                            // nothing changes.
                            CustomButton(
                                text = "Upload Sekarang",
                                icon = Icons.Default.Upload,
                                onClick = { if (!isSyncing) aksiMenunggu = aksiUploadTransaksi },
                                modifier = Modifier.weight(1f),
                                containerColor = MaterialTheme.colorScheme.primary,
                                tooltip = "Upload paksa semua transaksi yang belum tersinkron"
                            )
                            // Uses the Success variant, not a containerColor override. The Upload
                            // button beside it instead sets containerColor to the primary colour.
                            CustomButton(
                                text = "Download Sekarang",
                                icon = Icons.Default.Download,
                                onClick = { if (!isSyncing) aksiMenunggu = aksiDownloadTransaksi },
                                modifier = Modifier.weight(1f),
                                variant = CustomButtonVariant.Success,
                                tooltip = "Unduh paksa semua transaksi terbaru"
                            )
                        }
                        // This button is full width below the Upload/Download row, not inside it,
                        // and uses the Warning variant. Its tooltip repeats the
                        // skip-if-already-on-server rule from the action text.
                        CustomButton(
                            text = "Kirim Ulang Transaksi",
                            icon = Icons.Default.Restore,
                            onClick = { if (!isSyncing) aksiMenunggu = aksiKirimUlang },
                            modifier = Modifier.fillMaxWidth(),
                            variant = CustomButtonVariant.Warning,
                            tooltip = "Periksa faktur Jual & nota Beli yang sudah ditandai tersinkron tetapi belum ada di server, lalu kirim ulang HANYA yang belum sampai (yang sudah ada di server dilewati supaya stok tidak tergandakan)"
                        )
                    }
                }

                // Master Data Section
                CommonSurfaceCard(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Column(
                        modifier = Modifier.padding(CommonUiDimens.spacingMd),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        Text(
                            text = "Master Data",
                            style = if (CommonUiDimens.isDesktopLayoutActive()) {
                                ErpTypography.sectionHeader
                            } else {
                                MaterialTheme.typography.titleMedium
                            },
                            fontWeight = FontWeight.Bold,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) {
                                erp.accentPrimary
                            } else {
                                neonAqua
                            }
                        )
                        Text(
                            text = "Sinkronkan data master (barang, customer, supplier, dll)",
                            style = MaterialTheme.typography.bodySmall,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) {
                                erp.textSecondary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        )

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Same guard as the transaction buttons: the click only opens the
                            // confirmation for aksiUploadMaster, and only when no sync is running.
                            CustomButton(
                                text = "Upload Sekarang",
                                icon = Icons.Default.Upload,
                                onClick = { if (!isSyncing) aksiMenunggu = aksiUploadMaster },
                                modifier = Modifier.weight(1f),
                                containerColor = MaterialTheme.colorScheme.primary,
                                tooltip = "Upload paksa semua data master yang belum tersinkron"
                            )
                            CustomButton(
                                text = "Download Sekarang",
                                icon = Icons.Default.Download,
                                onClick = { if (!isSyncing) aksiMenunggu = aksiDownloadMaster },
                                modifier = Modifier.weight(1f),
                                variant = CustomButtonVariant.Success,
                                tooltip = "Unduh ulang semua data master dari cloud (full)"
                            )
                        }
                    }
                }

                // The card is removed as soon as isSyncing turns false, even if the progress flow
                // still holds its last counts.
                if (isSyncing) {
                    SyncProgressCard(progress = progress)
                }

                // The report card does not depend on isSyncing, so the previous report can stay
                // visible under the progress card while a new sync runs.
                report?.let { rep ->
                    SyncReportCard(report = rep)
                }
            }
        }

        // The dialog exists only while an action is pending. Dismiss and confirm both reset
        // aksiMenunggu to null, and confirm does so before calling jalankan, so the dialog closes
        // even if the call takes a while or fails.
        aksiMenunggu?.let { aksi ->
            CustomDialog(
                title = "Konfirmasi: ${aksi.nama}",
                onDismiss = { aksiMenunggu = null },
                onConfirm = {
                    aksiMenunggu = null
                    aksi.jalankan()
                },
                confirmText = aksi.tombol,
                dismissText = "Batal",
                type = if (aksi.kritikal) DialogType.CRITICAL else DialogType.WARNING
            ) {
                // The body comes entirely from the pending action: the summary, a
                // "Konsekuensinya:" heading, one bullet row per konsekuensi entry, then a closing
                // note chosen by kritikal.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    Text(
                        text = aksi.ringkas,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textPrimary else MaterialTheme.colorScheme.onSurface
                    )
                    // The heading colour follows kritikal: the error colour for the master
                    // download, orangeMaterial for the other four actions.
                    Text(
                        text = "Konsekuensinya:",
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (aksi.kritikal) MaterialTheme.colorScheme.error else orangeMaterial
                    )
                    // Each entry becomes a Row of a bullet and its text, aligned to the top, so
                    // long entries wrap under their own text and the bullet stays on the first
                    // line.
                    aksi.konsekuensi.forEach { baris ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = "•",
                                style = MaterialTheme.typography.bodySmall,
                                color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Text(
                                text = baris,
                                style = MaterialTheme.typography.bodySmall,
                                color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // Critical actions end with a bold danger-coloured line; the others get a
                    // smaller secondary-coloured note instead.
                    if (aksi.kritikal) {
                        Text(
                            text = "Aksi ini tidak bisa dibatalkan setelah dijalankan.",
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.Bold,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) erp.semanticDanger else MaterialTheme.colorScheme.error
                        )
                    } else {
                        Text(
                            text = "Sinkronisasi tidak menyimpan tombol batal — yang sudah terkirim tidak bisa ditarik kembali.",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows what the running sync is doing. It draws a count and a filling bar when the numbers allow
 * it, otherwise just a label and an indeterminate bar.
 */
@Composable
private fun SyncProgressCard(progress: SyncProgress) {
    val erp = rememberErpColors()
    // A count is shown only for a known total that is not yet reached. For 3 of 10 the label ends
    // "— 3/10" and the bar is at 0.3. At 10 of 10, or with total 0, the card falls back to the
    // plain label and an indeterminate bar.
    val determinate = progress.totalCount > 0 && progress.completedCount < progress.totalCount
    // A blank entity name, including an empty or whitespace-only one, is replaced with a generic
    // "running sync" label, so the text line is never empty.
    val entityLabel = progress.currentEntity.ifBlank { "Menjalankan sinkronisasi…" }
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Text(
                text = "Proses berjalan…",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = if (CommonUiDimens.isDesktopLayoutActive()) {
                    erp.accentPrimary
                } else {
                    MaterialTheme.colorScheme.primary
                }
            )
            // The count suffix is added only in the determinate case, so the label text and the
            // bar type below always switch together.
            Text(
                text = if (determinate) {
                    "$entityLabel — ${progress.completedCount}/${progress.totalCount}"
                } else {
                    entityLabel
                },
                style = MaterialTheme.typography.bodySmall,
                color = if (CommonUiDimens.isDesktopLayoutActive()) {
                    erp.textSecondary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
            if (determinate) {
                // The ratio is clamped to 0..1 before it reaches the indicator. Because
                // determinate already requires totalCount > 0, the division never divides by zero.
                LinearProgressIndicator(
                    progress = {
                        (progress.completedCount.toFloat() / progress.totalCount).coerceIn(0f, 1f)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                )
            } else {
                // Calling the indicator with no progress argument gives the animated indeterminate
                // form, used when the totals cannot produce a fraction.
                LinearProgressIndicator(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                )
            }
        }
    }
}

/**
 * Summarises a finished force-sync run: a status headline, the manager's message, and one line per
 * error entry when any exist.
 */
@Composable
private fun SyncReportCard(report: ForceSyncReport) {
    val erp = rememberErpColors()
    // One colour drives the headline. It is green or danger depending on report.success, with the
    // exact shades taken from ERP colours on desktop and from successSoft or the Material error
    // colour elsewhere.
    val statusColor = if (CommonUiDimens.isDesktopLayoutActive()) {
        if (report.success) erp.semanticSuccess else erp.semanticDanger
    } else {
        if (report.success) successSoft else MaterialTheme.colorScheme.error
    }

    CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            // The headline reuses report.action as the action name and adds "selesai" or "gagal"
            // based on success alone, whatever the errors list holds.
            Text(
                text = if (report.success) {
                    "✅ ${report.action} selesai"
                } else {
                    "❌ ${report.action} gagal"
                },
                style = MaterialTheme.typography.titleSmall,
                color = statusColor,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = report.message,
                style = MaterialTheme.typography.bodySmall,
                color = if (CommonUiDimens.isDesktopLayoutActive()) {
                    erp.textPrimary
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
            )

            // The error section is skipped entirely for an empty list, so a report with no error
            // entries shows only its headline and message.
            if (report.errors.isNotEmpty()) {
                Text(
                    text = "Rincian error:",
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Bold,
                    color = if (CommonUiDimens.isDesktopLayoutActive()) {
                        erp.semanticDanger
                    } else {
                        MaterialTheme.colorScheme.error
                    }
                )
                // Each error entry is destructured into three parts and printed as "• entity:
                // count gagal — message". For example, an entry with "Barang", 2 and "timeout"
                // reads "• Barang: 2 gagal — timeout", indented by spacingSm.
                report.errors.forEach { (entity, count, message) ->
                    Text(
                        text = "• $entity: $count gagal — $message",
                        style = MaterialTheme.typography.bodySmall,
                        color = if (CommonUiDimens.isDesktopLayoutActive()) {
                            erp.semanticDanger
                        } else {
                            MaterialTheme.colorScheme.error
                        },
                        modifier = Modifier.padding(start = CommonUiDimens.spacingSm)
                    )
                }
            }
        }
    }
}
