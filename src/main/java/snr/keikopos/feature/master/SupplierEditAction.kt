/*
 * Click action that loads the chosen supplier into the shared edit state and, on narrow screens,
 * closes the list dialog.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.SupplierModel

internal class SupplierEditAction(
    private val item: SupplierModel,
    private val supplierItem: MutableState<SupplierModel>,
    private val isEdit: MutableState<Boolean>,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        supplierItem.value = item
        isEdit.value = true
        // When isWideScreen is true, showListDialog keeps its current value.
        if (!isWideScreen.value) {
            showListDialog.value = false
        }
    }
}
