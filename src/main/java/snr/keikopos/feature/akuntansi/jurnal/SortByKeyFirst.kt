/*
 * Orders map entries by their String keys in natural order; values never take part.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlin.comparisons.compareValues

class SortByKeyFirst<T> : Comparator<Map.Entry<String, T>> {
    override fun compare(a: Map.Entry<String, T>, b: Map.Entry<String, T>) = compareValues(a.key, b.key)
}
