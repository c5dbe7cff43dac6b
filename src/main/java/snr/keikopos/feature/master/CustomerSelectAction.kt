package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.CustomerModel

internal class CustomerSelectAction(
    private val item: CustomerModel,
    private val customerItem: MutableState<CustomerModel>,
    private val isEdit: MutableState<Boolean>,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Marks item as the customer being edited; on narrow screens it also closes the list dialog.
     */
    override fun invoke() {
        customerItem.value = item
        // Set together with customerItem, so the form switches to edit mode for the chosen item.
        isEdit.value = true
        // On narrow screens the list is shown in a dialog; close it after selecting
        if (!isWideScreen.value) {
            showListDialog.value = false
        }
    }
}
