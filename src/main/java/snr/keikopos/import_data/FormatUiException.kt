package snr.keikopos.import_data

/** Pesan galat untuk layar: kelas dan pesan tiap penyebab, satu per baris (tanpa stack trace). */
internal fun formatUiException(t: Throwable): String {
    val baris = mutableListOf<String>()
    val dilihat = HashSet<Throwable>()
    var kini: Throwable? = t
    while (kini != null && dilihat.add(kini)) {
        baris.add("${kini::class.simpleName ?: "Exception"}: ${kini.message?.trim()?.ifBlank { null } ?: "(message kosong)"}")
        kini = kini.cause
    }
    return baris.joinToString("\n")
}
