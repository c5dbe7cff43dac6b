/*
 * Sets up a prepaid item in the sales state and adds it to the cart. The state is replaced before
 * addItemToCart(true) runs, because that call reads the updated state.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlin.jvm.internal.Ref
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.v_BarangModel

class AddPrepaidToCartBlock(
            private val thisAddPrepaidToCart: snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel,
            private val finalHarga: Double,
            private val barang: Ref.ObjectRef<v_BarangModel>,
            private val vBrg: v_BarangModel
        ) {
            fun run() {
                val thisCopy = thisAddPrepaidToCart
                val stateCopy = thisAddPrepaidToCart.state
                // The copy changes only the price (formatted for input), a quantity of 1, the unit
                // and the item model. A null unit becomes an empty string.
                thisCopy.state = stateCopy.copy(
                    txtHargaPrabayar = formatInputNumber(finalHarga),
                    itmQty = "1",
                    itmSatuan = barang.element.satuan ?: "",
                    itmVBrgModel = vBrg
                )

                // Lalu tambahkan ke cart memakai state yg sudah di-update
                thisAddPrepaidToCart.addItemToCart(true)
            }
        }
