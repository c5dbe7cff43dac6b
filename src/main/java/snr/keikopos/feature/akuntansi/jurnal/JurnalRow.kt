/*
 * Immutable row whose fields all default to empty strings or 0.0, so JurnalRow() gives a blank
 * row; debet and kredit are independent Doubles.
 */
package snr.keikopos.feature.akuntansi.jurnal

data class JurnalRow(
    val kodeAkun: String = "", // Kode Kanonikal (bukan display).
    val kodeAkunInput: String = "", // user-typed
    val namaAkun: String = "",
    val debet: Double = 0.0,
    val kredit: Double = 0.0,
    val keterangan: String = ""
)
