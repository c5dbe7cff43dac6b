/*
 * Names the two PPN report kinds; loadPpnRows reads sales for KELUARAN, purchases for MASUKAN.
 */
package snr.keikopos.feature.laporan.ppn

// ── Enums ─────────────────────────────────────────────────────

enum class PpnReportType(val title: String, val subtitle: String) {
    KELUARAN("PPN Keluaran", "Laporan PPN dari Penjualan"),
    MASUKAN ("PPN Masukan",  "Laporan PPN dari Pembelian")
}
