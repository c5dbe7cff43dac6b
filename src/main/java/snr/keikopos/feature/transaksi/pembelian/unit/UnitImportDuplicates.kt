package snr.keikopos.feature.transaksi.pembelian.unit

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

// ─── Duplicate detection ──────────────────────────────────────────────────────

internal suspend fun findDuplicateBarcodes(
    data: UnitImportData,
    duplicateBarcodes: MutableState<Set<String>>
) {
    try {
        val sumberStok   = DatabaseHelper.getSumberDataStok()
        val barcodeValid = data.units
            .filter { it.barcode.isNotBlank() }
            .map { it.barcode }

        // Barcodes already present in the database; a failed lookup counts as absent
        val adaDiDb = barcodeValid.filter { bc ->
            runCatching { sumberStok.unitBarcode(bc) }.getOrNull() != null
        }.toSet()

        // Counts the filtered list, so a barcode appearing twice or more in the file is flagged
        // once.
        val kembarDiFile = barcodeValid
            .groupingBy { it }
            .eachCount()
            .filter { it.value > 1 }
            .keys

        // The set holds barcodes already stored plus barcodes repeated within the file; it
        // replaces the previous value, never adds to it.
        duplicateBarcodes.value = adaDiDb + kembarDiFile
    } catch (_: Exception) { /* errors leave the state unchanged */ }
}
