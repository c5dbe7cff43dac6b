package snr.keikopos.feature.transaksi.penggajian

/**
 * Sisa gaji per karyawan diurutkan NAMA (CaseInsensitive).
 */
internal class PembayaranGajiNamaComparator : Comparator<SisaGajiKaryawan> {
    /**
     * Both names are lowercased before comparison, so "ani" and "Ani" compare equal.
     */
    override fun compare(a: SisaGajiKaryawan, b: SisaGajiKaryawan): Int =
        compareValues(a.nama.lowercase(), b.nama.lowercase())
}
