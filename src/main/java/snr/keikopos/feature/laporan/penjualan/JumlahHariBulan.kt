package snr.keikopos.feature.laporan.penjualan

import java.time.YearMonth

/** Jumlah hari bulan [bulan] (1..12) tahun [tahun], tahun kabisat ikut dihitung (Februari 29). */
fun jumlahHariBulan(tahun: Int, bulan: Int): Int = YearMonth.of(tahun, bulan).lengthOfMonth()
