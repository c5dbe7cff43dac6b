package snr.keikopos.feature.produksi

/** Teks isian angka ke Double: koma desimal diterima, pemisah spasi dibuang; bukan angka = 0. */
internal fun parseNum(teks: String): Double = teks.trim().replace(" ", "").replace(",", ".").toDoubleOrNull() ?: 0.0

/** Nomor nota titip dari tanggal kirim ("yyyy-MM-dd…", kosong: hari ini): NT-yyyyMMdd-HHmmssSSS. */
internal fun generateNoNotaTitip(tanggalKirim: String): String {
    val sekarang = java.time.LocalDateTime.now()
    val tanggal = tanggalKirim.take(10).replace("-", "").takeIf { it.length == 8 }
        ?: sekarang.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
    return "NT-$tanggal-" + sekarang.format(java.time.format.DateTimeFormatter.ofPattern("HHmmssSSS"))
}
