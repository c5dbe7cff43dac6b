/*
 * Bundles one imported parent row with its variant rows under an id, with derived totals.
 */
package snr.keikopos.feature.tools

data class ImportGroup(
    val id: Int,
    val barangInduk: ImportRow,
    val varian: List<ImportRow> = arrayListOf(),
    var isMerged: Boolean = true,
    var suggestedBy: String = "",
    var varianName: String = "Tipe"
) {
    // The parent item first, followed by its variants
    val allRows: List<ImportRow> get() = listOf(barangInduk) + varian
    /**
     * Parent stok 2.0 plus variants 3.0 and 1.5 gives 6.5.
     */
    val totalStok: Double get() = allRows.sumOf { it.stok }
    val totalItems: Int get() = allRows.size
}
