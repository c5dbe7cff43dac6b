/*
 * Immutable record tying a karyawanId, periode and noTrx to neto, dibayar and sisa amounts.
 */
package snr.keikopos.feature.transaksi.penggajian

data class SisaGajiKaryawan(
    val karyawanId: String,
    val nama: String,
    val periode: String,
    val noTrx: String,
    val neto: Double,
    val dibayar: Double,
    val sisa: Double
)
