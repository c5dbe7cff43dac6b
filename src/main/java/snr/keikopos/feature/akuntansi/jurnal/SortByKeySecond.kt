/*
 * Compares map entries by key only, in natural String order; the value type plays no part.
 */
package snr.keikopos.feature.akuntansi.jurnal

import kotlin.comparisons.compareValues

class SortByKeySecond<T> : Comparator<Map.Entry<String, T>> {
    override fun compare(a: Map.Entry<String, T>, b: Map.Entry<String, T>) = compareValues(a.key, b.key)
}
