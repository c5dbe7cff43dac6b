/*
 * Turns a key function that takes an entity into one that takes an index, by reading items[index]
 * first.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.entities.LabelQueueEntity

private class LabelHargaPrintScreenKeyFn11(
    private val key: (LabelQueueEntity) -> Any,
    private val items: List<LabelQueueEntity>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
