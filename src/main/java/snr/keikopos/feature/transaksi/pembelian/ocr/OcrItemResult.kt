/*
 * Holds one read item row as an immutable serializable record, pairing raw values (barcode, name,
 * quantity, unit price, discount) with matched product, unit, conversion, cost, price, candidate
 * and supplier data.
 */
package snr.keikopos.feature.transaksi.pembelian.ocr

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any field still decodes. An unread row starts
 * selected, unmatched, with conversion 1.0, bkp 1 and an empty name.
 */
@Serializable
data class OcrItemResult(
    val barcode: String? = null,
    val nama: String = "",
    val qty: Double = 0.0,
    val hargaSatuan: Double = 0.0,
    val discount: Double = 0.0,
    val matched: Boolean = false,
    val barangKode: String? = null,
    val barangNama: String? = null,
    val varianId: String? = null,
    val varianLabel: String? = null,
    val satuan: String? = null,
    val satuanOptions: List<String> = emptyList(),
    val selectedSatuan: String? = null,
    val konversi: Double = 1.0,
    /** Konversi per satuan. */
    val konversiPerSatuan: Map<String, Double> = emptyMap(),
    val deskripsiKemasan: String? = null,
    val hppEfektif: Double? = null,
    val hppLama: Double? = null,
    val hargaJualLama: Double? = null,
    val hppBaru: Double = 0.0,
    val hargaJualUsulan: Double? = null,
    val bkp: Int? = 1,
    val selected: Boolean = true,
    val kandidatBarang: List<OcrKandidatBarang> = emptyList(),
    val supplierUsulKode: String? = null,
    val supplierUsulNama: String? = null,
    /** Lihat OcrMatchStatus. Default PENDING. */
    val matchStatus: OcrMatchStatus = OcrMatchStatus.PENDING,
)
