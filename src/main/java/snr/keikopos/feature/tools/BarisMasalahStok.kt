package snr.keikopos.feature.tools

/** Baris masalah stok yang akan ditampilkan di tabel. */
private data class BarisMasalahStok(
    val kode: String,
    val ket: String,
    val jenis: JenisMasalahStok
)
