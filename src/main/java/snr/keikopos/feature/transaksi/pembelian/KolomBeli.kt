package snr.keikopos.feature.transaksi.pembelian

/**
 * Nilai kolom satu baris keranjang pembelian.
 * subTotal = bruto (hpp × qty), diskon disimpan terpisah di `subDiscount`.
 */
data class KolomBeli(
    /** HPP per satuan, sudah dikonversi. */
    val hpp: Double,
    val qty: Double,
    /** Diskon nominal per satuan. */
    val discount: Double,
    /** hpp × qty — bruto, diskon belum dipotong. */
    val subTotal: Double,
    /** Total diskon sebaris. */
    val subDiscount: Double,
) {
    /**
     * This is derived rather than stored, because subTotal holds the gross amount under the BRUTO
     * convention.
     */
    val netto: Double get() = subTotal - subDiscount
}
