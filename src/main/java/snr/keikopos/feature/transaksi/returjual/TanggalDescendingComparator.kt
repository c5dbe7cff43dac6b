package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.feature.shared.FakturPilihan

/** Bandingan tanggal menurun (terbaru dulu) untuk senarai faktur/nota resit. */
class TanggalDescendingComparator : Comparator<FakturPilihan> {
    /**
     * Arguments are swapped for descending order; a null tanggal becomes an empty string and sorts
     * last.
     */
    override fun compare(a: FakturPilihan, b: FakturPilihan) =
        compareValues(b.tanggal ?: "", a.tanggal ?: "")
}
