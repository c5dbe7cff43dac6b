/*
 * Builds a display label for the selected unit and stores it in selectedUnitLabel. A blank id, a
 * missing unit or any exception gives an empty label.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

/**
 * Resolve label unit yang dipilih dari DB.
 */
internal suspend fun resolveSelectedUnitLabel(
    selectedUnit: String,
    selectedUnitLabel: MutableState<String>
) {
    val label = try {
        if (selectedUnit.isBlank()) {
            ""
        } else {
            val unit = DatabaseHelper.sumberDataStok.unitById(selectedUnit)
            if (unit != null) {
                buildString {
                    // Prefers barcode, then nama, then id. With no barcode, nama "Unit A" and
                    // kodeProduksi "K1", the label reads "Unit A / KP:K1" followed by the
                    // bracketed status.
                    append(unit.barcode ?: unit.nama ?: unit.id)
                    if (!unit.kodeProduksi.isNullOrBlank()) append(" / KP:${unit.kodeProduksi}")
                    append(" [${unit.status}]")
                }
            } else ""
        }
    } catch (e: Exception) {
        ""
    }
    selectedUnitLabel.value = label
}
