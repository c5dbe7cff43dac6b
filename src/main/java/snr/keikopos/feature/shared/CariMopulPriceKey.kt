/*
 * Wraps a key function so callers pass only an index, and the model at that index is passed along.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.MoPulPricelistModel

internal class CariMopulPriceKey(
    private val key: (Int, MoPulPricelistModel) -> Any,
    private val items: List<MoPulPricelistModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
