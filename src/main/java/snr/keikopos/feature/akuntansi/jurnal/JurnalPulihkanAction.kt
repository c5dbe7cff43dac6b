/*
 * A no-argument callback bound to one journal head that asks the view model to restore it through
 * restoreJurnal.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.JurnalHeadEntity

internal class JurnalPulihkanAction(
    private val viewModel: JurnalUmumViewModel,
    private val head: JurnalHeadEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreJurnal(head)
    }
}
