package snr.keikopos.feature.transaksi.pembelian.ocr

import androidx.compose.runtime.Composable

/** Pemilih file Excel selagi [show]: jalur file yang dipilih ke [onFilePicked], batal ke [onDismiss]. */
@Composable
expect fun ExcelImportPickerDialog(
    show: Boolean,
    onFilePicked: (filePath: String) -> Unit,
    onDismiss: () -> Unit
)
