/*
 * Gives every index a null content type, so all rows share one default type.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.MoPulPricelistModel

internal class CariMopulPriceNoContentType(
    private val items: List<MoPulPricelistModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still throws for an out-of-range index.
        items[index]
        // items share no content type
        return null
    }
}
