/*
 * Maps a list position to the key that the given function returns for the item at that index.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import snr.keikopos.db.entities.UangMukaSupplierEntity

class UangMukaSupplierItemKey(
    private val key: (item: UangMukaSupplierEntity) -> Any,
    private val items: List<UangMukaSupplierEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
