/*
 * Groups the send rows together with a nota value and a materials HPP figure.
 */
package snr.keikopos.feature.produksi

data class TitipSnapshot(
    val rows: List<TitipKirimRow>,
    val nilaiNota: Double,
    val hppBahan: Double
)
