/*
 * Opens the bayar dialog for one expedisi item by passing it to the setter.
 */
package snr.keikopos.feature.transaksi.expedisi

import snr.keikopos.db.entities.ExpedisiEntity

internal class ShowBayarAction(
    private val item: ExpedisiEntity,
    private val setShowBayarDialog: (ExpedisiEntity?) -> Unit
) : () -> Unit {
    override fun invoke() {
        setShowBayarDialog(item)
    }
}
