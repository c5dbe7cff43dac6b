package snr.keikopos.feature.transaksi.penjualan

import kotlin.math.round

/**
 * Komponen harga baris cart berdasarkan tipe pelanggan.
 */
internal data class HargaBarisPelanggan(
    val harga: Double,
    val subTotal: Double
)

/** Harga per satuan dasar dan subtotal, keduanya dibulatkan ke dua desimal. */
internal fun hargaBarisTipePelanggan(
    hargaPerSatuanDasar: Double,
    qtySatuanDasar: Double,
    diskon: Double = 0.0
): HargaBarisPelanggan {
    val harga = round(hargaPerSatuanDasar * 100.0) / 100.0
    /**
     * The subtotal uses the already rounded price. For example, 1234.567 becomes 1234.57, and with
     * qty 3 and discount 10 the subtotal is 3693.71.
     */
    val subTotal = round((harga * qtySatuanDasar - diskon) * 100.0) / 100.0
    return HargaBarisPelanggan(harga, subTotal)
}
