/*
 * Sorts rows descending by column 3 as a number with dots and commas removed; non-numbers count
 * zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks3DescendingB : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[3].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
