/*
 * Sorts rows by column 3, largest first, parsing "2,500" as 2500 and unparsable text as zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks3Descending : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[3].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
