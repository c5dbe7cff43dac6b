/*
 * Click actions for a unit row. StartEditAction copies the entity's fields into the shared form
 * state as text and opens the form. setDeleteConfirmId stores an id awaiting delete confirmation.
 * Both only write to MutableState holders supplied by the caller.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

// Helper functions for BarangUnitSheet composables
private fun startEdit(
    formEditId: MutableState<String?>,
    formBarcode: MutableState<String>,
    formNama: MutableState<String>,
    formStok: MutableState<String>,
    formHarga: MutableState<String>,
    formKodeProduksi: MutableState<String>,
    formLokasi: MutableState<String>,
    showForm: MutableState<Boolean>,
    unit: BarangUnitEntity
) {
    formEditId.value = unit.id
    formBarcode.value = unit.barcode
    formNama.value = unit.nama
    // Numbers become strings because every form field is a MutableState<String>.
    formStok.value = unit.stok.toString()
    // toLong() drops any fractional part before formatting, so a price of 12500.75 shows as
    // "12500".
    formHarga.value = unit.hargaJual.toLong().toString()
    formKodeProduksi.value = unit.kodeProduksi.toString()
    formLokasi.value = unit.lokasi
    // Set last, so by the time the form is flagged open every field already holds this unit's
    // values.
    showForm.value = true
}

internal fun setDeleteConfirmId(showDeleteConfirm: MutableState<String?>, id: String) {
    showDeleteConfirm.value = id
}

// Click action that opens the edit form filled with the given unit
internal class StartEditAction(
    private val unit: BarangUnitEntity,
    private val editId: MutableState<String?>,
    private val formBarcode: MutableState<String>,
    private val formNama: MutableState<String>,
    private val formStok: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formKodeProduksi: MutableState<String>,
    private val formLokasi: MutableState<String>,
    private val showForm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        startEdit(
            editId,
            formBarcode,
            formNama,
            formStok,
            formHarga,
            formKodeProduksi,
            formLokasi,
            showForm,
            unit
        )
    }
}
