/*
 * Sorts chart items by value in descending order, because b's value is compared before a's.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.sections.dashboard.ChartItem

internal class ChartItemValueComparator : Comparator<ChartItem> {
    override fun compare(a: ChartItem, b: ChartItem): Int =
        compareValues(b.value, a.value)
}
