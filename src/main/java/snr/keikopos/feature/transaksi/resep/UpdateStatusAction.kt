/*
 * Takes a new status and passes it with this head's noResep to ResepViewModel.updateStatus.
 */
package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepHeadEntity

private data class UpdateStatusAction(val viewModel: ResepViewModel, val head: ResepHeadEntity) :
    (String) -> Unit {
    override fun invoke(newStatus: String) = viewModel.updateStatus(head.noResep, newStatus)
}
