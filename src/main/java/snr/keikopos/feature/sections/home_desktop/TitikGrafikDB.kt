package snr.keikopos.feature.sections.home_desktop

import kotlinx.datetime.LocalDate

/**
 * Titik harian untuk grafik ringkasan bisnis.
 */
data class TitikGrafikDB(
    val tanggal: LocalDate,
    /** Pendapatan kotor pada hari itu. */
    val penjualan: Double,
    /** Laba bruto pada hari itu. */
    val labaKotor: Double,
    /** Jumlah nota pada hari itu. */
    val nota: Double,
    /** Jumlah baris item pada hari itu. */
    val itemBarang: Double
)
