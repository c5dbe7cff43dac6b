/*
 * Wraps a view model's openEdit call, bound to one item, as a plain no-argument function. The item
 * is a checklist entry for the diagnostics view model or a ticket for the service ticket view
 * model.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.db.entities.ServiceTicketEntity

/**
 * The private constructor leaves callers only the two typed forms.
 */
internal class OpenEditAction private constructor(
    private val openEdit: () -> Unit,
) : () -> Unit {
    constructor(
        viewModel: DiagnostikViewModel,
        item: DiagnostikChecklistEntity,
    ) : this({ viewModel.openEdit(item) })

    constructor(
        viewModel: ServiceTicketViewModel,
        ticket: ServiceTicketEntity
    ) : this({ viewModel.openEdit(ticket) })

    override fun invoke() {
        openEdit()
    }
}
