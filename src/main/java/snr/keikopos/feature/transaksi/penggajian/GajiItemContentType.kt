/*
 * Turns a per-employee content-type function into an index-based one by reading the list entry at
 * that index.
 */
package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.KaryawanEntity

class GajiItemContentType(
    private val contentType: (KaryawanEntity) -> Any?,
    private val items: List<KaryawanEntity>,
)
    : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType.invoke(items[index])
}
