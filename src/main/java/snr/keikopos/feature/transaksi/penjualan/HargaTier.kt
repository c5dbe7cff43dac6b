package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JualDetailModel

/**
 * Harga tier berdasarkan total qty dasar per item di keranjang.
 *
 * Otomatis menerapkan/merevisi harga item yang sudah di keranjang setiap kali qty-nya berubah;
 * item yang harganya diedit manual tidak ditimpa.
 */

/**
 * Harga tier untuk total qty dasar tertentu.
 * Mengembalikan baris multi-price yang tepat (qty ambang tertinggi yang tercapai), atau null.
 */
fun pilihHargaTier(
    multiPrices: List<BarangMultiPriceModel>,
    totalQtyDasar: Double
): BarangMultiPriceModel? {
    if (totalQtyDasar <= 0.0) return null
    return multiPrices
        .filter {
            val ambang = it.qty ?: 0.0
            val harga = it.harga ?: 0.0
            // Thresholds of 1 or less are ignored because they equal the base price; the 0.0001
            // slack lets floating-point totals like 2.9999 still reach a threshold of 3.
            ambang > 1.0 && harga > 0.0 && ambang <= totalQtyDasar + 0.0001
        }
        .maxByOrNull { it.qty ?: 0.0 }
}

/**
 * Total qty dasar per barang (kodeBarang, uppercase) dari seluruh keranjang.
 * Semua baris dengan kode yang sama digabung.
 */
fun totalQtyDasarPerKode(cart: List<JualDetailModel>): Map<String, Double> =
    cart.groupBy { (it.kodeBarang ?: "").trim().uppercase() }
        .filterKeys { it.isNotBlank() }
        .mapValues { (_, items) -> items.sumOf { it.qty ?: 0.0 } }

/**
 * Terapkan harga tier ke seluruh isi keranjang berdasarkan total qty dasar per item.
 *
 * - Hanya item berbasis barang (bukan item satuan) yang ter-pengaruh.
 * - Item yang diedit manual di keranjang (ID-nya di [hargaManual]) TIDAK ditimpa
 *   (manual price sebagai pengecualian).
 * - Harga item sebelum tier diterapkan disimpan per ID item ke [hargaSebelum]; ketika item
 *   kembali ke bawah ambang tier, harga ini dipulihkan.
 * - Keranjang kosong mengosongkan [hargaSebelum] dan [hargaManual].
 *
 * Mengembalikan list baru dengan harga/subtotal sudah diperbaiki. Jika tidak ada item yang berubah,
 * mengembalikan [cart] yang sama (referensi sama), sehingga pemanggil bisa pakai `!==` untuk
 * menentukan apakah perlu kirim state baru.
 */
fun terapkanHargaTierCart(
    cart: List<JualDetailModel>,
    tierMultiPrice: Map<String, List<BarangMultiPriceModel>>,
    hargaSebelum: MutableMap<String, Double>,
    hargaManual: MutableSet<String>
): List<JualDetailModel> {
    if (cart.isEmpty()) {
        hargaSebelum.clear()
        hargaManual.clear()
        return cart
    }
    // Totals are per product code across all rows, so two rows of the same product together can
    // reach a tier that neither reaches alone.
    val totalPerKode = totalQtyDasarPerKode(cart)
    var berubah = false
    val hasil = cart.map { item ->
        val kode = (item.kodeBarang ?: "").trim().uppercase()
        // Item satuan (unitId != null) tidak pakai harga tier kuantitas.
        val multiPricesEntry = if (kode.isBlank() || item.unitId != null || item.id in hargaManual) null
            else tierMultiPrice[kode]
        if (multiPricesEntry == null) return@map item
        val tierAktif = pilihHargaTier(multiPricesEntry, totalPerKode[kode] ?: 0.0)
        val hargaTarget = tierAktif?.harga
        val hargaSaatIni = item.harga ?: 0.0
        when {
            // Tembus ambang tier & harganya turun dari harga item ini, atau pindah ke tier lain →
            // terapkan tier, tapi tidak pernah di atas harga pra-tier (sama seperti baris baru).
            hargaTarget != null && (hargaSaatIni > hargaTarget + 0.005 ||
                (item.id in hargaSebelum && hargaSaatIni < minOf(hargaTarget, hargaSebelum.getValue(item.id)) - 0.005)) -> {
                // Only the first tier application records the pre-tier price, so moving between
                // tiers never overwrites the original price that gets restored later.
                if (item.id !in hargaSebelum) hargaSebelum[item.id] = item.harga ?: 0.0
                berubah = true
                val hargaBaru = roundTo2Decimals(minOf(hargaTarget, hargaSebelum.getValue(item.id)))
                item.copy(harga = hargaBaru, subTotal = hitungSubTotalTier(item, hargaBaru))
            }
            // Qty turun sampai di bawah ambang → pulihkan harga pra-tier
            tierAktif == null && item.id in hargaSebelum -> {
                // Removing the saved price on restore means the next tier crossing saves a fresh
                // pre-tier price.
                val prev = hargaSebelum.remove(item.id)
                if (prev != null) {
                    berubah = true
                    item.copy(harga = prev, subTotal = hitungSubTotalTier(item, prev))
                } else item
            }
            else -> item
        }
    }
    // Returning the original list when nothing changed lets callers detect "no update" by
    // reference.
    return if (berubah) hasil else cart
}

private fun hitungSubTotalTier(item: JualDetailModel, hargaBaru: Double): Double {
    val qty = item.qty ?: 0.0
    // Uses subDiscount first, then discount, so one discount is subtracted, not both. Example:
    // price 10, qty 3, discount 2 gives subtotal 28.
    val disc = item.subDiscount ?: item.discount ?: 0.0
    return roundTo2Decimals(hargaBaru * qty - disc)
}

// ---- Wiring ke ViewModel ----

/** Simpan harga multi-price barang supaya bisa diterapkan saat qty berubah. */
fun PenjualanViewModel.cacheTierHarga(kode: String, multiPrices: List<BarangMultiPriceModel>) {
    val kodeTrim = kode.trim().uppercase()
    if (kodeTrim.isNotBlank()) tierMultiPrice[kodeTrim] = multiPrices
}

/** Re-terapkan aturan harga tier ke keranjang (idempoten). Dilewati saat manual/flexible price. */
fun PenjualanViewModel.applyHargaTier() {
    // When manual or flexible pricing is on, cart prices are left as the cashier set them.
    if (state.manualPrice || state.flexiblePrice) return
    val baru = terapkanHargaTierCart(
        state.cartItems, tierMultiPrice, tierHargaSebelum, tierHargaManual
    )
    if (baru !== state.cartItems) state = state.copy(cartItems = baru)
}
