/*
 * Returns null for any item, whatever is passed in.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

object UangMukaSupplierItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
