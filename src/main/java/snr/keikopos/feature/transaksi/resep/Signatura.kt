package snr.keikopos.feature.transaksi.resep

/** Aturan pakai untuk tampilan: bagian signatura yang terisi, dipisah spasi (keterangan dengan " — "). */
fun gabungSignatura(s: SignaturaParsed): String = buildString {
    listOfNotNull(s.frekuensi, s.dosisPerMinum, s.waktuMinum).filter { it.isNotBlank() }.joinTo(this, " ")
    s.keteranganMinum?.takeIf { it.isNotBlank() }?.let { if (isNotEmpty()) append(" — "); append(it) }
}
