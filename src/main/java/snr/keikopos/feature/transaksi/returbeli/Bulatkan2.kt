package snr.keikopos.feature.transaksi.returbeli

/** Bulatkan [nilai] ke 2 desimal (setengah ke atas), mis. 100.005 → 100.01. */
internal fun bulatkan2(nilai: Double): Double = Math.round(nilai * 100.0) / 100.0
