/*
 * Acts as a click action that stores the given type in showDeleteDialog, which deleteCustomerType
 * later sets back to null.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.CustomerTypeEntity

internal class ShowDeleteCustomerTypeDialog(
    private val type: CustomerTypeEntity,
    private val showDeleteDialog: MutableState<CustomerTypeEntity?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = type
    }
}
