/*
 * Holds one material's send-to-partner input as raw text, and derives its numbers through parseNum
 * each time they are read.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionMaterialUseEntity

/**
 * State input per-material saat "Kirim Bahan ke Rekanan".
 */
data class TitipKirimRow(
    val material: ProductionMaterialUseEntity,
    val label: String,
    val panjangInput: String,
    val hargaSerah: String,
    val kodeProduksi: String = "",
    val panjangAwal: Double = 0.0
) {
    val panjang get() = parseNum(panjangInput)
    val hargaSerahValue get() = parseNum(hargaSerah)
    /**
     * Example: a panjang of 2.5 at a hargaSerahValue of 40000 gives a nilai of 100000.
     */
    val nilai get() = panjang * hargaSerahValue
}
