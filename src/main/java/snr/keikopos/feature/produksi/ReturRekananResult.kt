/*
 * Immutable holder of tgl text, qty plus three Double amounts, and two strings.
 */
package snr.keikopos.feature.produksi

data class ReturRekananResult(
    val tgl: String, val qty: Double, val nilaiKlaim: Double,
    val hppKainPcs: Double, val feePcs: Double, val sebab: String, val keterangan: String,
)
