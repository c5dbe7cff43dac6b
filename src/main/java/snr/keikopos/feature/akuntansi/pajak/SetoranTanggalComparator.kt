/*
 * Orders tax deposits by their tanggal, earliest first, for use in sorting.
 */
package snr.keikopos.feature.akuntansi.pajak

import snr.keikopos.feature.laporan.pajak.SetoranPajak

// Urutkan setoran menurut tanggal, naik.
class SetoranTanggalComparator : Comparator<SetoranPajak> {
    override fun compare(a: SetoranPajak, b: SetoranPajak): Int =
        compareValues(a.tanggal, b.tanggal)
}
