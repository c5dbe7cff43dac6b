/*
 * Sorts LabaBarangItem entries by laba in descending order, because b's laba is compared before
 * a's.
 */
package snr.keikopos.feature.sections

import kotlin.comparisons.compareValues

import snr.keikopos.feature.sections.dashboard.LabaBarangItem

internal class LabaBarangComparator : Comparator<LabaBarangItem> {
    override fun compare(a: LabaBarangItem, b: LabaBarangItem): Int =
        compareValues(b.laba, a.laba)
}
