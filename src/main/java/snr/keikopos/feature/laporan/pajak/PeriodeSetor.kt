/*
 * A single calendar month whose string forms all come from `YearMonth`, so month lengths and leap
 * years follow it and `berikutnya`/`sebelumnya` roll over year boundaries. `dariTanggal` reads
 * only the first seven characters after trimming.
 */
package snr.keikopos.feature.laporan.pajak

import java.time.YearMonth

/** Masa pajak bulanan. [kunci] "yyyy-MM", [awalBulan]/[akhirBulan] "yyyy-MM-dd". */
data class PeriodeSetor(val bulan: Int, val tahun: Int) {
    private val ym: YearMonth get() = YearMonth.of(tahun, bulan)

    /**
     * Zero-padded, so it equals `tanggal.take(7)` of an ISO date and can be used as a grouping
     * key.
     */
    val kunci: String get() = "%04d-%02d".format(tahun, bulan)
    val label: String get() = "${AturanSetorPajak.namaBulan(bulan)} $tahun"
    val awalBulan: String get() = ym.atDay(1).toString()
    val akhirBulan: String get() = ym.atEndOfMonth().toString()

    fun berikutnya(): PeriodeSetor = ym.plusMonths(1).let { PeriodeSetor(it.monthValue, it.year) }
    fun sebelumnya(): PeriodeSetor = ym.minusMonths(1).let { PeriodeSetor(it.monthValue, it.year) }

    companion object {
        /** Masa dari tanggal "yyyy-MM-dd..." ; null bila tidak terbaca. */
        fun dariTanggal(tanggal: String): PeriodeSetor? =
            runCatching { YearMonth.parse(tanggal.trim().take(7)) }.getOrNull()?.let { PeriodeSetor(it.monthValue, it.year) }
    }
}
