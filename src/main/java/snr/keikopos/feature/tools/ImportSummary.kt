package snr.keikopos.feature.tools

/**
 * Counts and name lists are given separately, so nothing here checks that newJenisCount equals
 * newJenisNames.size. The preview lists and duplicatesRemoved default to empty or zero.
 */
data class ImportSummary(
    val groups: List<ImportGroup>,
    val newBarangCount: Int,
    val existingBarangCount: Int,
    val newJenisCount: Int,
    val newJenisNames: List<String>,
    val newSupplierCount: Int,
    val newSupplierNames: List<String>,
    val totalRows: Int,
    val duplicatesRemoved: Int = 0,
    val jenisItems: List<JenisPreviewItem> = emptyList(),
    val supplierItems: List<SupplierPreviewItem> = emptyList(),
    val customerTypeItems: List<CustomerTypePreviewItem> = emptyList(),
    /** Kode barang yang sudah ada di database (termasuk yang dihapus); kode otomatis melewatinya. */
    val kodeBarangAda: Set<String> = emptySet(),
)
