/*
 * Maps a list position to the content type of the item there, by applying the given function to
 * items[index].
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import snr.keikopos.db.entities.UangMukaSupplierEntity

class UangMukaSupplierItemContentType(
    private val contentType: (item: UangMukaSupplierEntity) -> Any?,
    private val items: List<UangMukaSupplierEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
