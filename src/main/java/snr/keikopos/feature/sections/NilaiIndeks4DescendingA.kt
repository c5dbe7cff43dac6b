/*
 * Sorts rows by column 4, largest first; "10.000" reads as 10000 and unparsable text as zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks4DescendingA : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[4].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
