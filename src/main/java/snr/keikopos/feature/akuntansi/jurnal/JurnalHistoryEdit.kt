/*
 * Wraps a head as a no-argument callback that hands it to the view model's editHistory.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.JurnalHeadEntity

@Suppress("UNCHECKED_CAST")
internal class JurnalHistoryEdit(
    private val viewModel: JurnalUmumViewModel,
    private val head: JurnalHeadEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.editHistory(head)
    }
}
