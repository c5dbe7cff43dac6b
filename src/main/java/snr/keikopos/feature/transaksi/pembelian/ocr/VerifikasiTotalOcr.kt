package snr.keikopos.feature.transaksi.pembelian.ocr

/** Hasil verifikasi penjumlahan baris vs total tercetak dokumen. */
data class VerifikasiTotalOcr(
    val totalHitung: Double,
    val totalTercetak: Double,
    val selisih: Double,
    val cocok: Boolean,
)
