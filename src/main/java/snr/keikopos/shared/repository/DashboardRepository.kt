package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.StokMenipis
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.PagedResultModel

/** Angka dashboard dari DB tenant: penjualan satu rentang dan barang yang stoknya menipis. */
class DashboardRepository(private val db: KeikoDatabase) {

    /** Penjualan [dari]..[sampai] ("yyyy-MM-dd ..." , bagian tanggal yang dibandingkan). */
    suspend fun getDashboardData(dari: String, sampai: String): DashboardModel =
        DashboardModel(db.dashboardDao().penjualanPerTanggal(dari.take(10), sampai.take(10)).sumOf { it.totalSubTotal })

    /** Barang dengan stok paling banyak [BATAS_STOK_MENIPIS]. */
    suspend fun getStockAlert(): PagedResultModel<StokMenipis> =
        db.dashboardDao().stokMenipis(BATAS_STOK_MENIPIS).let { PagedResultModel(it, it.size) }

    companion object {
        const val BATAS_STOK_MENIPIS = 5.0
    }
}
