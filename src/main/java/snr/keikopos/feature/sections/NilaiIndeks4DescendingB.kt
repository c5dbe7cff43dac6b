/*
 * Sorts rows descending by column 4 as a number with separators stripped; unparsable values count
 * as zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks4DescendingB : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[4].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
