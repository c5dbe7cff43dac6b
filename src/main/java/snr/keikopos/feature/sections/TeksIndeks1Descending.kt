/*
 * Sorts rows by the text in column 1, in reverse lexicographic order.
 */
package snr.keikopos.feature.sections

private class TeksIndeks1Descending : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>) = compareValues(b[1], a[1])
}
