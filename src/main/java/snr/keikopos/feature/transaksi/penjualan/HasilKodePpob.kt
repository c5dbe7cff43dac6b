/*
 * Sealed outcome of looking up a PPOB code: not a nominal, one result, several candidate results
 * for a nominal, or no match.
 */
package snr.keikopos.feature.transaksi.penjualan

sealed class HasilKodePpob {
    object BukanNominal : HasilKodePpob()

    data class Selesai(val hasil: KodePpobHasil) : HasilKodePpob()

    data class Ambigu(
        val nominal: Int,
        val kandidat: List<KodePpobHasil>,
    ) : HasilKodePpob()

    /**
     * Here brand may be null, but nominal and tipe are always present.
     */
    data class TidakAda(
        val nominal: Int,
        val brand: String?,
        val tipe: String,
    ) : HasilKodePpob()
}
