package snr.keikopos.hardware

/** Teks pole display (2 baris × 20 karakter) untuk [PeripheralManager.showOnPole]. */
object PoleFormat {
    private const val LEBAR = 20

    /** Baris 1 nama barang, baris 2 `qty x harga` kiri dan total kanan. */
    fun item(nama: String, qty: String, harga: String, total: String): String {
        val kiri = "$qty x $harga"
        val sela = (LEBAR - kiri.length - total.length).coerceAtLeast(1)
        return nama.take(LEBAR).padEnd(LEBAR) + (kiri + " ".repeat(sela) + total).take(LEBAR)
    }
}
