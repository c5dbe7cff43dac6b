package snr.keikopos.feature.sections.home_desktop

import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import snr.keikopos.db.dao.NotaPerTanggal
import snr.keikopos.db.dao.PenjualanPerTanggal

/**
 * Menggabungkan agregasi penjualan ([PenjualanPerTanggal]) dan nota ([NotaPerTanggal])
 * menjadi [TitikGrafikDB] untuk setiap tanggal dalam rentang. Hari tanpa data diisi 0.
 */
fun titikGrafikDari(
    penjualan: List<PenjualanPerTanggal>,
    nota: List<NotaPerTanggal>,
    rentang: List<LocalDate>
): List<TitikGrafikDB> {
    // If a date appears twice, associateBy keeps only the last entry, so rows are not summed.
    val perJual = penjualan.associateBy { it.tanggal }
    val perNota = nota.associateBy { it.tanggal }
    // Lookups use LocalDate.toString(), the ISO yyyy-MM-dd form, so the DAO tanggal strings must
    // use that exact format.
    return rentang.map { d ->
        val kunci = d.toString()
        val p = perJual[kunci]
        val n = perNota[kunci]
        // A date missing from either list gets 0.0, so every date in rentang yields exactly one
        // point.
        TitikGrafikDB(
            d,
            p?.totalSubTotal ?: 0.0,
            p?.labaKotor ?: 0.0,
            n?.jumlahNota ?: 0.0,
            p?.itemBarang ?: 0.0
        )
    }
}

/** Daftar [jumlahHari] tanggal yang berakhir di [hariIni], urut dari yang terlama. */
fun rentangGrafik(hariIni: LocalDate, jumlahHari: Int): List<LocalDate> =
    (jumlahHari - 1 downTo 0).map { mundur -> hariIni.minus(mundur, DateTimeUnit.DAY) }

/** Satu angka versi data gabungan penjualan + retur untuk invalidasi cache. */
fun hitungVersiData(versiJual: Long?, versiRetur: Long?): Long =
    (versiJual ?: 0L) * 31 + (versiRetur ?: 0L)
