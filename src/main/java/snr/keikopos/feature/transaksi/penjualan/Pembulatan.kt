package snr.keikopos.feature.transaksi.penjualan

import kotlin.math.round

/** Nilai uang dibulatkan ke dua desimal: 1234.567 → 1234.57. */
internal fun roundTo2Decimals(nilai: Double): Double = round(nilai * 100.0) / 100.0
