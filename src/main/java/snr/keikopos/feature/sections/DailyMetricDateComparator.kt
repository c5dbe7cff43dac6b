/*
 * Sorts daily metrics by date in ascending order, so a comes first when its date compares lower.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.sections.dashboard.DailyMetric

internal class DailyMetricDateComparator : Comparator<DailyMetric> {
    override fun compare(a: DailyMetric, b: DailyMetric): Int =
        compareValues(a.date, b.date)
}
