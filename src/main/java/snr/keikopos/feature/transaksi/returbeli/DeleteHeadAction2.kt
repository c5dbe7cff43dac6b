/*
 * Pairs a head item with a nullable delete callback, passing that item when invoked, else doing
 * nothing.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.models.ReturBeliHeadModel

internal class DeleteHeadAction2(
    private val onDelete: ((ReturBeliHeadModel) -> Unit)?,
    private val item: ReturBeliHeadModel,
) : () -> Unit {
    override fun invoke() {
        onDelete?.invoke(item)
    }
}
