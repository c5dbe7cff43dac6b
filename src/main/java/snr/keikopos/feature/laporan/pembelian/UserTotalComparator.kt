package snr.keikopos.feature.laporan.pembelian

// Sorts rows by the total in column 3, highest first; thousands separators are ignored.
class UserTotalComparator : Comparator<List<String>> {
    override fun compare(a: List<String>, b: List<String>): Int {
        val vb = b[3].replace(",", "").toDoubleOrNull() ?: 0.0
        val va = a[3].replace(",", "").toDoubleOrNull() ?: 0.0
        // A cell that fails to parse counts as zero, so "1,250.5" ranks above "abc"; swapping
        // operands gives descending order.
        return vb.compareTo(va)
    }
}
