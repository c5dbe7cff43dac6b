/*
 * Acts as a no-argument click action that copies one customer type into the edit form state and
 * then opens the form.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.CustomerTypeEntity

internal class EditCustomerTypeAction(
    private val type: CustomerTypeEntity,
    private val editItem: MutableState<CustomerTypeEntity?>,
    private val formNama: MutableState<String>,
    private val formSortOrder: MutableState<String>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editItem.value = type
        formNama.value = type.nama
        // The sort order becomes its decimal text, so 5 gives "5", and saveCustomerType later
        // parses it back with toIntOrNull.
        formSortOrder.value = type.sortOrder.toString()
        showForm.value = true
    }
}
