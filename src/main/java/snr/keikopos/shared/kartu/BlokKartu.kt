package snr.keikopos.shared.kartu

/** Satu pihak (supplier/customer) master, termasuk yang dihapus, untuk menentukan blok kartu. */
data class PihakKartuShared(val kode: String, val nama: String, val dihapus: Boolean)

/**
 * Kunci blok kartu untuk transaksi ber[kode]/[nama] pihak: kode bila ada di master (juga yang
 * dihapus, dan meski namanya sudah diganti); tanpa kode yang dikenal, kode pihak bernama sama
 * (yang aktif didahulukan); selain itu kode atau nama apa adanya.
 */
fun kunciBlokKartu(kode: String?, nama: String?, semua: List<PihakKartuShared>): String {
    val k = kode.orEmpty().trim()
    val n = nama.orEmpty().trim()
    if (k.isNotEmpty() && semua.any { it.kode == k }) return k
    if (n.isNotEmpty()) {
        val senama = semua.filter { it.nama.trim().equals(n, ignoreCase = true) }
        (senama.firstOrNull { !it.dihapus } ?: senama.firstOrNull())?.let { return it.kode }
    }
    return k.ifEmpty { n }
}

/** Nama tampilan blok [blok]: nama pihak master berkode itu, atau [cadangan]. */
fun namaBlokKartu(blok: String, cadangan: String, semua: List<PihakKartuShared>): String =
    semua.firstOrNull { it.kode == blok }?.nama?.takeIf { it.isNotBlank() } ?: cadangan

/**
 * Yang dibayar saat nota dibuat: [netto] dikurangi [sisa] nota sekarang dan [bayarTerkait]
 * (pembayaran yang sudah memotong sisa itu); tidak pernah negatif.
 */
fun bayarSaatNota(netto: Double, sisa: Double?, bayarTerkait: Double): Double {
    val terbayar = netto - (sisa ?: 0.0) - bayarTerkait
    return if (terbayar < 0.005) 0.0 else terbayar
}
