/*
 * When invoked, stores its ticket in a shared mutable state instead of calling the view model, so
 * whoever reads deleteTarget sees it.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ServiceTicketEntity

internal class DeleteTicketAction(
    private val ticket: ServiceTicketEntity,
    private val deleteTarget: MutableState<ServiceTicketEntity>
) : () -> Unit {
    override fun invoke() {
        deleteTarget.value = ticket
    }
}
