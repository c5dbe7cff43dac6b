/*
 * Sorts rows by column 5, largest number first; "3.750" reads as 3750, and unparsable text is
 * zero.
 */
package snr.keikopos.feature.sections

private class NilaiIndeks5Descending : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        fun v(l: List<String>) = l[5].replace(".", "").replace(",", "").toLongOrNull() ?: 0L
        return compareValues(v(b), v(a))
    }
}
