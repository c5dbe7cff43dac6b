package snr.sollero.feature.transaksi.pembelian.textile

// ═══════════════════════════════════════════════════════════════════════════
//  TextileImportUnit.kt
//  Letakkan di: snr.sollero.feature.transaksi.pembelian.textile
// ═══════════════════════════════════════════════════════════════════════════

data class TextileImportUnit(
    val barcode: String   = "",
    val namaUnit: String  = "",
    val qty: Double       = 1.0,
    val harga: Double?    = null,
)
