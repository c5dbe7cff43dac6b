package snr.keikopos.db

import java.util.concurrent.ConcurrentHashMap
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.sections.home_desktop.CacheGrafikHome
import snr.keikopos.feature.sections.home_desktop.TitikGrafikDB
import snr.keikopos.feature.sections.home_desktop.titikGrafikDari

/**
 * Ringkasan grafik dashboard per rentang tanggal, disimpan bersama versi data penjualan: dipakai
 * lagi selama tidak ada nota atau retur yang berubah, dihitung ulang bila berubah atau diminta.
 */
object DashboardSummaryHelper {
    private val simpanan = ConcurrentHashMap<Pair<String, String>, CacheGrafikHome>()

    /** Titik grafik tiap tanggal [rentang] (terlama dulu) dari nota penjualan yang berlaku. */
    suspend fun grafik(db: KeikoDatabase, rentang: List<LocalDate>): List<TitikGrafikDB> {
        val dao = db.dashboardDao()
        val dari = rentang.first().toString()
        val sampai = rentang.last().toString()
        val versi = dao.versiPenjualan()
        // The cache holds at most MAKS_HARI_CACHE points, so longer ranges are always computed.
        val cache = if (rentang.size <= CacheGrafikHome.MAKS_HARI_CACHE) simpanan.getOrPut(dari to sampai) { CacheGrafikHome() } else null
        if (cache != null && cache.pakai(versi)) return cache.ambil()
        return titikGrafikDari(dao.penjualanPerTanggal(dari, sampai), dao.notaPerTanggal(dari, sampai), rentang)
            .also { cache?.simpan(it, versi) }
    }

    /** Buang ringkasan tersimpan yang rentangnya menyentuh [dari]..[sampai] ('yyyy-MM-dd'), supaya dihitung ulang. */
    fun forceRecompute(dari: String, sampai: String) {
        simpanan.entries.filter { (k, _) -> k.first <= sampai && k.second >= dari }.forEach { it.value.kosongkan() }
    }
}
