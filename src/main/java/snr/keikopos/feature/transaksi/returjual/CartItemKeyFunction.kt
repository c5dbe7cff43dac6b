/*
 * Adapts a per-item key function into an index-only one by passing items[index] along.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.models.ReturJualModel

private class CartItemKeyFunction(
    private val key: (Int, ReturJualModel) -> Any,
    private val items: List<ReturJualModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
