/*
 * Immutable holder of seven Double values; the last three default to 0.0, so callers can pass just
 * four.
 */
package snr.keikopos.feature.produksi

data class SisaTutupSpk(
    val sisaNilaiSerah: Double,
    val sisaHppKain: Double,
    val totalFee: Double,
    val qtyDiterima: Double,
    val totalJaminan: Double = 0.0,
    val hasilKomersialTotal: Double = 0.0,
    val nilaiSerahTotal: Double = 0.0,
)
