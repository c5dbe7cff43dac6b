/*
 * Immutable per-day value holder; labaKotor defaults to 0.0 when callers omit it.
 */
package snr.sollero.feature.sections.home_desktop

data class TitikHari(
    val label: String,
    val nilai: Double,
    val hariIni: Boolean,
    val tanggal: String,
    val labaKotor: Double = 0.0
)
