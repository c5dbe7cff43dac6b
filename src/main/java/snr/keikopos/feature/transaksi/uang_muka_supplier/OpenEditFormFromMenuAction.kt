/*
 * A no-argument callback that opens the form dialog in edit mode for its captured entry.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal class OpenEditFormFromMenuAction(
    private val item: UangMukaSupplierEntity,
    private val isEdit: MutableState<Boolean>,
    private val editItem: MutableState<UangMukaSupplierEntity?>,
    private val showFormDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Same state changes as OpenEditFormAction, and saving relies on editItem to update rather
        // than create.
        isEdit.value = true
        editItem.value = item
        showFormDialog.value = true
    }
}
