/*
 * Holds one stock issue for an item. It sets the item-level stock beside the stock held in one
 * StockSource, and carries a severity plus flags for units, variants and batches.
 */
package snr.sollero.feature.tools

/**
 * As a data class, equality, hashCode and copy cover every constructor field. scanSource defaults
 * to LOCAL and both breakdown fields default to null, so callers can leave them out.
 */
data class StockIssue(
    val kodeBarang: String,
    val namaBarang: String?,
    val source: StockSource,
    val description: String,
    val stockGlobal: Double,
    val stockSource: Double,
    val severity: IssueSeverity,
    val hasUnits: Boolean,
    val hasVariants: Boolean,
    val hasBatches: Boolean,
    val scanSource: ScanSource = ScanSource.LOCAL,
    val allUnitsStok: Double? = null,              // Total stock di barang_unit
    val locationStok: Map<String, Double>? = null, // Breakdown stok berdasarkan lokasi
    val issueType: String = "",                    // Detail issue type
)
