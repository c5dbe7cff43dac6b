package snr.keikopos.shared.penjualan

/** Aturan metode bayar yang tercatat di nota (penjualan dan retur). */
object MetodeBayarNota {
    /** Metode yang dibayar lewat kartu/EDC (memakai panel kartu: bank, nomor kartu). */
    val PEMBAYARAN_KARTU: Set<String> = setOf("non_tunai", "kartu_kredit")

    /** [metode] memakai panel kartu. */
    fun pakaiPanelKartu(metode: String?): Boolean = metode?.trim()?.lowercase() in PEMBAYARAN_KARTU

    /** Metode yang disimpan di nota: metode kartu hanya bila ada uang non-tunai; kosong = null. */
    fun bolehDisimpan(metode: String?, nonTunai: Double): String? {
        val m = metode?.trim()?.lowercase().orEmpty()
        if (m.isEmpty()) return null
        return if (m in PEMBAYARAN_KARTU && nonTunai <= 0.0) null else m
    }

    /** [total] dibayar tunai bila [metode] kosong atau "tunai", selain itu non-tunai (kartu, transfer, BG). */
    fun pisahBayar(metode: String?, total: Double): BagiBayar {
        val m = metode?.trim()?.lowercase().orEmpty()
        return if (m.isEmpty() || m == "tunai") BagiBayar(total, 0.0) else BagiBayar(0.0, total)
    }
}

/** Bagian tunai dan non-tunai sebuah pembayaran. */
data class BagiBayar(val tunai: Double, val nonTunai: Double)

/** Nota masih berhutang bila sisanya lebih dari setengah sen. */
fun notaMasihBerhutang(sisa: Double?): Boolean = (sisa ?: 0.0) > 0.005

@JvmName("notaMasihBerhutangDari")
fun Double?.notaMasihBerhutang(): Boolean = notaMasihBerhutang(this)
