/*
 * Sorts cashier summaries by total, largest first.
 */
package snr.keikopos.feature.sections.home_desktop

/** Urut descending berdasarkan total. */
internal class KasirRingkasTotalDescending : Comparator<KasirRingkas> {
    /**
     * Passing b before a reverses compareValues, which gives descending order.
     */
    override fun compare(a: KasirRingkas, b: KasirRingkas): Int = compareValues(b.total, a.total)
}
