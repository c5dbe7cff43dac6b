package snr.keikopos.feature.transaksi.pembelian.ocr

import snr.keikopos.models.v_BarangModel

/**
 * Kandidat dari OCR: [barang] yang cocok (bisa null) dan [daftar] kandidat barang.
 */
data class OcrHasilKandidat(
    val barang: v_BarangModel?,
    val daftar: List<OcrKandidatBarang> = emptyList(),
)
