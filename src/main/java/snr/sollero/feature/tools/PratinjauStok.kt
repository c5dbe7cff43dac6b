/*
 * Groups a stock preview's problem rows from two lists with item counts.
 */
package snr.sollero.feature.tools

private data class PratinjauStok(
    val totalBarang: Int,
    val kolom: List<BarisMasalahStok>,
    val sumber: List<BarisMasalahStok>,
    val stokMinus: Int = 0
) {
    /**
     * Codes keep their first occurrence, kolom first: kolom A,B and sumber B,C give A,B,C.
     */
    val semuaKode: List<String> get() = (kolom + sumber).map { it.kode }.distinct()
    val kosong: Boolean get() = kolom.isEmpty() && sumber.isEmpty()
}
