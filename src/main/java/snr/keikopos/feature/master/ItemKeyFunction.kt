/*
 * Turns a per-warranty key lambda into an index lookup over a fixed list.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

internal class ItemKeyFunction(private val key: (WarrantyEntity) -> Any?,private val items:List<WarrantyEntity>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
