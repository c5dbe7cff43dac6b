/*
 * File-private data class bundling three counts, a string list, two doubles and BarisMasalahStok
 * rows.
 */
package snr.sollero.feature.tools

private data class HasilHitungUlangStok(
    val diperiksa: Int,
    val dihitungUlang: Int,
    val sudahBenar: Int,
    val gagal: List<String>,
    val stokSebelum: Double,
    val stokSesudah: Double,
    val sisa: List<BarisMasalahStok>,
)
