/*
 * A callback that marks its captured entry's id as pending deletion; deleteUangMukaSupplier later
 * reads and clears that id.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal class ShowDeleteConfirmAction(
    private val item: UangMukaSupplierEntity,
    private val showDeleteConfirmId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmId.value = item.id
    }
}
