/*
 * Same null-returning default, but accepting an argument of any type.
 */
package snr.keikopos.feature.transaksi.resto.ui

object GabungBillDialogItemsKeyDefaultAlt : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
