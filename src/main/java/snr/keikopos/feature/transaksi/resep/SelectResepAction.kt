/*
 * Zero-argument action that selects this head's noResep on the given ResepViewModel.
 */
package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepHeadEntity

private data class SelectResepAction(val viewModel: ResepViewModel, val head: ResepHeadEntity) : () -> Unit {
    override fun invoke() = viewModel.selectResep(head.noResep)
}
