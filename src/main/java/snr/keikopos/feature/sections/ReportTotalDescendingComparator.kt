/*
 * Orders map entries of ticket items by their summed subTotal, highest first; the entry key is
 * ignored.
 */
package snr.keikopos.feature.sections

import snr.keikopos.db.entities.TicketItemEntity

internal class ReportTotalDescendingComparator<T : Any> : Comparator<Map.Entry<*, List<TicketItemEntity>>> {
    override fun compare(a: Map.Entry<*, List<TicketItemEntity>>, b: Map.Entry<*, List<TicketItemEntity>>): Int {
        // Both totals are re-summed on every comparison.
        val bTotal = b.value.sumOf { it.subTotal }
        val aTotal = a.value.sumOf { it.subTotal }
        // Comparing b to a reverses the natural order: totals 8.0 and 5.0 put the 8.0 entry first.
        return bTotal.compareTo(aTotal)
    }
}
