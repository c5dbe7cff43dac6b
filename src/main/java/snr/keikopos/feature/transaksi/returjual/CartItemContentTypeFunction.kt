package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.models.ReturJualModel

/**
 * Every item shares one null content type; out-of-range index still throws.
 */
private class CartItemContentTypeFunction(
    private val items: List<ReturJualModel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Item tetap diakses, tetapi semua item memakai content type null.
        items[index]
        // Null means all rows are treated as one content type.
        return null
    }
}
