package snr.keikopos.feature.laporan.generator

/**
 * Every list defaults to empty, so a group can be built with only the parts it needs.
 */
data class ReportGroup(
    val headColumns: List<String> = emptyList(),
    val headData: List<String> = emptyList(),      // nilai head columns, align dengan headColumns
    val detailHeaders: List<String> = emptyList(), // header tabel detail
    val detailRows: List<List<String>> = emptyList(), // baris data
    val subtotalRow: List<String> = emptyList(),   // TOTAL row, align dengan detailHeaders
)
