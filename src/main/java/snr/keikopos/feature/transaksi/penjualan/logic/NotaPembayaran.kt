package snr.keikopos.feature.transaksi.penjualan.logic

/**
 * Pemisahan uang tunai di laci.
 *
 * Tunai dihitung sebagai sisa bayar setelah dikurangi non-tunai dan point,
 * dan tidak pernah kurang dari nol.
 */
object NotaPembayaran {

    /** Jumlah tunai yang benar-benar diterima (ada lembarannya di genggaman). */
    fun tunaiDiterima(bayar: Double?, nonTunai: Double?, pointPay: Double?): Double {
        // Each null amount counts as zero.
        val tunai = (bayar ?: 0.0) - (nonTunai ?: 0.0) - (pointPay ?: 0.0)
        // Overpaid non-cash or points would go negative, so the result is clamped; NaN also fails
        // the comparison and yields 0.0.
        return if (tunai > 0) tunai else 0.0
    }

    /** Uang tunai yang masuk laci setelah dipotong kembalian. */
    fun tunaiMasukLaci(bayar: Double?, nonTunai: Double?, pointPay: Double?, change: Double?): Double {
        // Change also comes out of the cash, e.g. 100000 - 60000 - 10000 - 5000 = 25000.
        val tunai = (bayar ?: 0.0) - (nonTunai ?: 0.0) - (pointPay ?: 0.0) - (change ?: 0.0)
        return if (tunai > 0) tunai else 0.0
    }
}
