/*
 * File-private data class pairing two BarisMasalahStok lists with one integer count.
 */
package snr.sollero.feature.tools

private data class HasilPilihMasalah(
    val kolom: List<BarisMasalahStok>,
    val sumber: List<BarisMasalahStok>,
    val stokMinus: Int,
)
