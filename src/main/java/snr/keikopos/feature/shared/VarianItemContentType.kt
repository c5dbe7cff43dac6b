/*
 * Gives every variant row a null content type, but an out-of-range index still throws.
 */
package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangVarianEntity

class VarianItemContentType(
    private val items: List<BarangVarianEntity>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? =
        items[index].let { null }
}
