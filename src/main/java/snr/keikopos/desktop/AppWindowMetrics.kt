package snr.keikopos.desktop

/** Letak dan ukuran (piksel layar) isi jendela aplikasi utama, induk penataan jendela kerja. */
data class AppWindowMetrics(val x: Int, val y: Int, val width: Int, val height: Int)
