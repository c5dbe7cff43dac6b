package snr.keikopos.feature.transaksi.pembelian.ocr

import kotlinx.serialization.Serializable

/** Barang master yang mungkin dimaksud satu baris faktur, dengan skor kemiripan namanya (0–100). */
@Serializable
data class OcrKandidatBarang(
    val kode: String,
    val nama: String? = null,
    val skor: Int = 0,
)

/** Status pencocokan baris OCR ke master: belum diperiksa, cocok, atau tidak ditemukan. */
@Serializable
enum class OcrMatchStatus { PENDING, MATCHED, UNMATCHED }
