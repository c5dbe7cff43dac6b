/*
 * A no-argument callback that switches the form to edit mode for the one entry it captured.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal class OpenEditFormAction(
    private val item: UangMukaSupplierEntity,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<UangMukaSupplierEntity?>,
    private val showFormDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // saveUangMukaSupplier reads editItem to keep the entry's id, date and usage, so editItem
        // must hold this item when the dialog saves.
        isEdit.value = true
        editItem.value = item
        showFormDialog.value = true
    }
}
