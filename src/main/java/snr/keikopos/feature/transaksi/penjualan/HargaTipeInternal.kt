package snr.keikopos.feature.transaksi.penjualan

/**
 * Tipe harga kategori customer: Internal → harga jual POS = modal + ongkos angkut.
 */

fun isTipeCustomerInternal(tipeHarga: String?): Boolean =
    tipeHarga?.trim()?.equals(TIPE_CUSTOMER_INTERNAL, ignoreCase = true) == true

const val TIPE_CUSTOMER_INTERNAL = "Internal"

/**
 * Harga jual per satuan untuk tipe customer Internal; null bila bukan Internal.
 * Ongkos angkut null atau tidak positif dianggap 0.
 */
fun hargaJualTipeInternal(
    tipeHarga: String?,
    hpp: Double?,
    ongkosAngkut: Double?
): Double? {
    if (!isTipeCustomerInternal(tipeHarga)) return null
    // A zero or negative freight cost adds nothing. Example: hpp 5000 with freight -100 gives
    // 5000.
    val ongkos = ongkosAngkut?.takeIf { it > 0 } ?: 0.0
    val modal = hpp ?: 0.0
    return modal + ongkos
}

/**
 * Minta konfirmasi saat tipe harga berubah dan keranjang tidak kosong.
 * Membandingkan tipe "nilai final" (null/blank = STANDARD).
 */
fun perluKonfirmasiUbahHarga(
    adaItemDiCart: Boolean,
    tipeHargaBaru: String?,
    tipeHargaLama: String?
): Boolean {
    if (!adaItemDiCart) return false
    val baru = normalTipeHarga(tipeHargaBaru)
    val lama = normalTipeHarga(tipeHargaLama)
    // Comparison ignores case, so "internal" and "Internal" need no confirmation.
    return !baru.equals(lama, ignoreCase = true)
}

fun normalTipeHarga(tipe: String?): String? {
    val t = tipe?.trim().orEmpty()
    // Blank and "STANDARD" both become null, so switching between them counts as no type change.
    return if (t.isBlank() || t.equals("STANDARD", ignoreCase = true)) null else t
}
