package snr.sollero.feature.operasional

/**
 * Satu kolom tabel: [label], [bobot] = porsi lebar relatif, [rataKanan] untuk perataan kanan.
 */
private data class Kolom(val label: String, val bobot: Float, val rataKanan: Boolean = false)
