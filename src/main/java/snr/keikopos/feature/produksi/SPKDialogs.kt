/*
 * Two yes/no confirmation dialogs for production orders, each a thin wrapper over CustomDialog
 * with type QUESTION. Callers own the visibility state. They show a dialog and get back onConfirm
 * or onDismiss, and the dialogs themselves perform no action.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency

// ----- Dialog: batalkan SPK -----

@Composable
fun CancelSpkDialog(
    item: ProductionOrderEntity,
    labels: ProductionLabels,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // noSpk, kodeProduk and status go into the text through string templates, so a null field
    // would show as the word null. The button count and dismiss text are left to CustomDialog's
    // defaults, unlike BatalTerimaDialog below.
    CustomDialog(
        title = "Batalkan ${labels.spk}",
        message = "Batalkan ${labels.spk} ${item.noSpk} (${item.kodeProduk})?\nStatus saat ini: ${item.status}",
        confirmText = "BATALKAN", onConfirm = onConfirm,
        onDismiss = onDismiss,
        type = DialogType.QUESTION,
    )
}

// ----- Dialog: konfirmasi batal terima (reversal jurnal) -----
@Composable
fun BatalTerimaDialog(
    tahap: ProductionResultEntity,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // take(10) shortens a longer tanggal string to its first ten characters, and a null tanggal
    // shows as a dash. qty goes through formatReportNumber and hpp through formatCurrency. The
    // text only describes the reversal: it happens, or fails, in whatever onConfirm triggers.
    CustomDialog(
        title = "Batalkan Penerimaan?",
        message = "Tahap ${tahap.tanggal?.take(10) ?: "-"} " +
                "(${formatReportNumber(tahap.qty)} pcs, HPP/pcs ${formatCurrency(tahap.hpp)}) akan dibatalkan: " +
                "stok barang jadi dikeluarkan lagi, jurnal penerimaan dibalik, dan fee rekanan dihitung ulang. " +
                "Hanya berhasil bila barangnya belum terjual.",
        confirmText = "BATALKAN", onConfirm = onConfirm,
        dismissText = "TIDAK",
        onDismiss = onDismiss,
        buttonCount = 2,
        type = DialogType.QUESTION,
    )
}
