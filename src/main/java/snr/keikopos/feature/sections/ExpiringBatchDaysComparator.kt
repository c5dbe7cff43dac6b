/*
 * Sorts expiring batches by hariTersisa in ascending order, so the smallest value comes first.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.sections.dashboard.ExpiringBatchItem

internal class ExpiringBatchDaysComparator : Comparator<ExpiringBatchItem> {
    override fun compare(a: ExpiringBatchItem, b: ExpiringBatchItem): Int =
        compareValues(a.hariTersisa, b.hariTersisa)
}
