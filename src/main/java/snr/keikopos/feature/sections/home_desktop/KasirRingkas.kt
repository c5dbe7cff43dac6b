package snr.keikopos.feature.sections.home_desktop

/** Ringkasan kinerja satu kasir. */
internal data class KasirRingkas(
    val nama: String,
    val nota: Int,
    val total: Double,
    val tunai: Double
)
