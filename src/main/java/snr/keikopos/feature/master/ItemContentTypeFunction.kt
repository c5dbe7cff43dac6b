/*
 * Turns a per-warranty content-type lambda into an index lookup over a fixed list.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.WarrantyEntity

internal class ItemContentTypeFunction(private val contentType: (WarrantyEntity) -> Any?,private val items:List<WarrantyEntity>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
