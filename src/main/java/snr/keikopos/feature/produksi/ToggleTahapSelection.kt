/*
 * Toggles the inline editor for stage r. Tapping the stage that is already open closes it and
 * leaves the edit fields as they were. Tapping any other stage opens it and fills every field from
 * r and order item.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity

internal class ToggleTahapSelection(
    private val r: ProductionResultEntity,
    private val item: ProductionOrderEntity,
    private val editTahapId: MutableState<String?>,
    private val editHargaTahap: MutableState<String>,
    private val editFeeTahap: MutableState<String>,
    private val editKirimTahap: MutableState<String>,
    private val editAdminTahap: MutableState<String>,
    private val editTglTahap: MutableState<String>,
    private val editFeeManual: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (editTahapId.value == r.id) {
            editTahapId.value = null
        } else {
            editTahapId.value = r.id
            editHargaTahap.value = trimAngka(r.hargaKesepakatan)
            editFeeTahap.value = trimAngka(feeGrossTahap(r.hargaKesepakatan, r.qty, r.nilaiSerah))
            editKirimTahap.value = trimAngka(item.feeKirim)
            editAdminTahap.value = trimAngka(item.feeAdmin)
            // Keeps only the first ten characters of tanggal, and a null date gives an empty
            // field.
            editTglTahap.value = r.tanggal?.take(10) ?: ""
            // Resetting the manual flag lets later harga and admin edits recompute the fee again.
            editFeeManual.value = false
        }
    }
}
