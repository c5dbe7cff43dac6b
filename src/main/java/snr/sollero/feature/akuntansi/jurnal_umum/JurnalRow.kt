/*
 * One row of three text fields and two Double amounts, each defaulting to empty or zero.
 */
package snr.sollero.feature.akuntansi.jurnal_umum

data class JurnalRow(
    val kodeAkun: String = "",
    val namaAkun: String = "",
    val debet: Double = 0.0,
    val kredit: Double = 0.0,
    val keterangan: String = ""
)
