/*
 * Turns a content-type function that takes an entity into one that takes an index, by resolving
 * items[index] before calling it.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.entities.LabelQueueEntity

private class LabelHargaPrintScreenTypeFn11(
    private val contentType: (LabelQueueEntity) -> Any,
    private val items: List<LabelQueueEntity>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
