package snr.sollero.feature.produksi

/** Baris lembar pertama berkas xlsx [path] (hasil produksi per unit), tiap sel sebagai teks. */
expect fun bacaBarisXlsxSpkUnit(path: String): List<List<String>>

/** Tulis template impor unit hasil SPK ke [path]; false bila gagal. */
expect fun tulisTemplateXlsxSpkUnit(path: String): Boolean

/** Lokasi bawaan template impor unit hasil SPK. */
expect fun pathTemplateSpkUnit(): String
