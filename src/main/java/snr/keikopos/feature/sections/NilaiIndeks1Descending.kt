/*
 * Sorts rows by column 1, largest number first; "1.250" reads as 1250, unparsable text as zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks1Descending : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[1].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
