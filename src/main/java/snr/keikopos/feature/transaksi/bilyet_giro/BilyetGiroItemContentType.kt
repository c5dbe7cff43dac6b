/*
 * Adapts a per-entity content-type function into an index-based lookup over a fixed entity list.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import snr.keikopos.db.entities.BilyetGiroEntity

internal class BilyetGiroItemContentType(
    private val contentType: (BilyetGiroEntity) -> Any?,
    private val items: List<BilyetGiroEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
