/*
 * Sorts string rows so the one with the largest integer in its second column comes first.
 */
package snr.keikopos.feature.sections

internal class CountDescendingComparator<T : Any> : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        return b[1].toInt().compareTo(a[1].toInt())
    }
}
