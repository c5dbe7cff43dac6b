package snr.keikopos.feature.laporan.pajak

import snr.keikopos.feature.laporan.generator.ListReportData

/** Rentang paket pajak: satu bulan kalender, satu tahun kalender, atau rentang lain. */
enum class MasaPajak(val label: String) { BULANAN("Bulanan"), TAHUNAN("Tahunan"), LAINNYA("Rentang bebas") }

/** SPT yang dilampiri paket: masa (bulanan) atau tahunan. */
enum class JenisSpt(val label: String) { MASA("SPT Masa"), TAHUNAN("SPT Tahunan") }

/** Lampiran paket pajak, urut lembar; sakelarnya [OpsiLampiran.item1]..[OpsiLampiran.item9]. */
enum class LampiranPajak(val judul: String) {
    KEWAJIBAN("Kewajiban Pajak"),
    PPN_KELUARAN("PPN Keluaran"),
    PPN_MASUKAN("PPN Masukan"),
    REKAP_JUAL("Rekap Penjualan"),
    REKAP_BELI("Rekap Pembelian"),
    PPH_FINAL("PPh Final UMKM"),
    SETORAN("Setoran Pajak"),
    LABA_RUGI("Laba Rugi"),
    NERACA("Neraca"),
}

/**
 * Masa [dari]..[sampai] ("yyyy-MM-dd…"): 1..akhir satu bulan = [MasaPajak.BULANAN],
 * 1 Januari..31 Desember satu tahun = [MasaPajak.TAHUNAN], selain itu [MasaPajak.LAINNYA].
 */
fun masaPajak(dari: String, sampai: String): MasaPajak {
    val d = dari.take(10)
    val s = sampai.take(10)
    val bulan = PeriodeSetor.dariTanggal(d)
    return when {
        bulan != null && d == bulan.awalBulan && s == bulan.akhirBulan -> MasaPajak.BULANAN
        d.endsWith("-01-01") && s == d.take(4) + "-12-31" -> MasaPajak.TAHUNAN
        else -> MasaPajak.LAINNYA
    }
}

/** Paket pajak: lembar ringkasan ([ringkasan] uraian–nilai, berjudul [judul]) lalu [lampiran]. */
data class PaketPajak(
    val judul: String,
    val ringkasan: List<Pair<String, String>>,
    val lampiran: List<ListReportData>,
) {
    /** Lembar-lembar workbook, ringkasan lebih dulu. */
    fun keLaporan(): List<ListReportData> =
        listOf(ListReportData("Ringkasan", judul, listOf("Uraian", "Nilai"), ringkasan.map { listOf(it.first, it.second) })) + lampiran
}
