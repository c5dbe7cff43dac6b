package snr.keikopos.desktop

/** Letak dan ukuran (piksel layar) satu jendela kerja hasil [hitungTileJendelaKerja]. */
data class PenempatanJendela(val x: Int, val y: Int, val width: Int, val height: Int)
