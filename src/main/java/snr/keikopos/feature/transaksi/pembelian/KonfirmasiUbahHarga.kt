package snr.keikopos.feature.transaksi.pembelian

import kotlin.math.abs

/**
 * Penentu apakah HPP di transaksi beli berubah dibanding HPP lama, dengan toleransi.
 */
object KonfirmasiUbahHarga {
    /**
     * Differences of up to 0.001 are treated as unchanged, so rounding noise does not count as a
     * price change.
     */
    const val TOLERANSI: Double = 0.001

    fun hppBerubah(hppLama: Double, hppBaru: Double, toleransi: Double = TOLERANSI): Boolean =
        abs(hppBaru - hppLama) > toleransi
}
