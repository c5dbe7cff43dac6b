package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DiagnostikChecklistEntity

internal class OpenEditAction(
    private val viewModel: DiagnostikViewModel,
    private val item: DiagnostikChecklistEntity,
) : () -> Unit {
    /**
     * Opens the edit form for the captured checklist item.
     */
    override fun invoke() {
        viewModel.openEdit(item)
    }
}
