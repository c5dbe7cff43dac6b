package snr.keikopos.feature.transaksi.resep

/** Aturan pakai untuk tampilan: bagian signatura yang terisi, dipisah spasi (keterangan dengan " — "). */
fun gabungSignatura(s: SignaturaParsed): String = buildString {
    listOfNotNull(s.frekuensi, s.dosisPerMinum, s.waktuMinum).filter { it.isNotBlank() }.joinTo(this, " ")
    s.keteranganMinum?.takeIf { it.isNotBlank() }?.let { if (isNotEmpty()) append(" — "); append(it) }
}

/**
 * Kebalikan [gabungSignatura] untuk aturan pakai tersimpan (mis. data farmasi barang):
 * "3x1 1 tablet sesudah makan — bila nyeri" → frekuensi "3x1", dosis "1 tablet", waktu
 * "sesudah makan", keterangan "bila nyeri". Frekuensi ("3x1", "3 x sehari") dan dosis (angka dengan
 * satuannya) dikenali di depan; sisanya waktu minum; bagian yang tidak ada menjadi null.
 */
fun parseSignatura(teks: String): SignaturaParsed {
    val (utama, keterangan) = teks.split(" — ", limit = 2).let { it[0].trim() to it.getOrNull(1)?.trim() }
    val frekuensi = Regex("""^\d+\s*[xX×]\s*(sehari|\d+)?""").find(utama)?.value?.trim()
    val sisa1 = utama.removePrefix(frekuensi.orEmpty()).trim()
    val dosis = Regex("""^\d+(?:[.,/]\d+)?\s*[A-Za-z]+""").find(sisa1)?.value?.trim()
    val waktu = sisa1.removePrefix(dosis.orEmpty()).trim()
    return SignaturaParsed(frekuensi?.ifBlank { null }, dosis, waktu.ifBlank { null }, keterangan?.ifBlank { null })
}
