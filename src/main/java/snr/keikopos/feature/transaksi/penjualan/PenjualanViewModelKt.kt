/*
 * Recomputes a detail line's totals for a new quantity, counting a null harga, discount or hpp as
 * zero.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.JualDetailModel

internal fun JualDetailModel.recalculate(newTotalQty: Double): JualDetailModel {
    val hargaPokok = harga ?: 0.0
    val disc = discount ?: 0.0
    val hp = hpp ?: 0.0
    // Discount is taken off once per line, not per unit: harga 5000, qty 3 and discount 1000 give
    // subTotal 14000.
    return copy(
        qty = newTotalQty,
        subTotal = (hargaPokok * newTotalQty) - disc,
        subHpp = hp * newTotalQty,
        discount = disc
    )
}
