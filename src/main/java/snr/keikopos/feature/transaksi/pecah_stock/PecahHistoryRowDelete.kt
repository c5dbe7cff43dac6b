/*
 * Calls the delete callback with the history head captured at construction, for use as a row
 * action.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import kotlin.Unit
import snr.keikopos.models.PecahStockHeadModel

internal class PecahHistoryRowDelete(
    private val onDelete: (PecahStockHeadModel) -> Unit,
    private val item: PecahStockHeadModel,
) : () -> Unit {
    override fun invoke() {

                                        onDelete(item)

    }
}
