package snr.keikopos.feature.laporan.pembelian

// Sorts rows by the total in column 2, highest first; thousands separators are ignored.
class SupplierTotalComparator : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        val vb = b[2].replace(",", "").toDoubleOrNull() ?: 0.0
        val va = a[2].replace(",", "").toDoubleOrNull() ?: 0.0
        // An unparseable total counts as zero; arguments are reversed so larger totals sort first.
        return vb.compareTo(va)
    }
}
